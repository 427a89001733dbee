/*
 * Base for a reply consumer: parse stores the payload in data, and subclasses supply the two
 * outcome methods.
 */
package network

import org.json.JSONException
import org.json.JSONObject

/**
 * Receives a server response. parse keeps the "data" object of a response whose "result" is "0";
 * ParsedItemHandler then hands it to onParsed, or calls onFailed when there is none.
 */
abstract class ItemParser(var data: JSONObject?) {
    /** Where the request is posted. */
    var url: String = ""

    fun setHeader(header: String) {
        url = header
    }

    fun parse(json: String) {
        data = try {
            val response = JSONObject(json)
            // Every call replaces data. A missing or other result, a missing data object or
            // malformed JSON all leave it null.
            if (response.optString("result") == "0") response.optJSONObject("data") else null
        } catch (e: JSONException) {
            null
        }
    }

    abstract fun onParsed(jsobj: JSONObject?)

    abstract fun onFailed()
}
