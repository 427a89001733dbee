/*
 * Sends one form-encoded POST per call over HttpURLConnection and reads the whole reply as text.
 * Any non-OK status, empty body or IOException comes back as null.
 */
package network

import android.content.ContentValues
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Posts form values and returns the response body, or null when the request fails.
 */
class HttpPoster {
    fun post(url: String, values: ContentValues?): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            // Both limits are 15 seconds, and running out throws an IOException, which returns
            // null.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            // Keys and values are URL-encoded in UTF-8 and joined with &, so a = "x y" gives
            // a=x+y. A null value gives a=, and null values send an empty body.
            val form = (values?.keySet()?.joinToString("&") {
                URLEncoder.encode(it, "UTF-8") + "=" + URLEncoder.encode(values.getAsString(it) ?: "", "UTF-8")
            } ?: "").toByteArray()
            // A fixed length also keeps the connection from silently posting a second time.
            connection.setFixedLengthStreamingMode(form.size)
            connection.outputStream.use { it.write(form) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) null
            else connection.inputStream.bufferedReader().use { it.readText() }.ifEmpty { null }
        } catch (e: IOException) {
            null
        } finally {
            connection?.disconnect()
        }
    }
}
