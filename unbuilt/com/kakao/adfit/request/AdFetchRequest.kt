/*
 * Fetches ads with a GET request and parses the JSON body into an AdResponse, which goes to
 * onResponse; every failure goes to onError. parseNetworkResponse turns any thrown error into an
 * AdParseError. The error listener built in the super call then separates parse errors, which keep
 * their own code, message and options, from transport errors, which are reported as HTTP_FAILED.
 * Caching is off, and the given headers are sent as they are.
 */
package com.kakao.adfit.request

import com.kakao.adfit.ads.AdError
import com.kakao.adfit.ads.AdParseError
import com.kakao.adfit.common.volley.Request
import com.kakao.adfit.common.volley.Response
import com.kakao.adfit.common.volley.ServerError
import com.kakao.adfit.browser.Logger
import com.kakao.adfit.network.DefaultRetryPolicy
import com.kakao.adfit.network.Header
import com.kakao.adfit.network.NetworkResponse
import com.kakao.adfit.toolbox.HttpHeaderParser
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.ArrayList
import kotlin.math.min

internal open class AdFetchRequest<T : AdItem>(
    url: String,
    private val createOrNull: (JSONObject) -> T?,
    private val count: Int,
    private val headers: Map<String, String>,
    private val onResponse: (AdResponse<T>) -> Unit,
    private val onError: (Int, String, AdError2?) -> Unit
) : Request<AdResponse<T>>(Request.Method.GET, url, Response.ErrorListener {
    if (it is AdParseError) {
        onError(it.errorCode, it.message!!, it.options)
    } else {
        onError(AdError.HTTP_FAILED.errorCode, "response error[$it]", null)
        // For server errors, a 400 or 403 status only adds a log hint, because onError has already
        // been called.
        if (it is ServerError) {
            it.networkResponse?.let { networkResponse ->
                when (networkResponse.statusCode) {
                    400 -> Logger.warn("Check your client ID, please.")
                    403 -> Logger.warn("Check your package name and client ID, please.")
                }
            }
        }
    }
}) {

    init {
        setShouldCache(false)
        setRetryPolicy(DefaultRetryPolicy(3000, 0, 0f))
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<AdResponse<T>> {
        return try {
            val jsonData = try {
                // Decodes with the charset named in the response headers and falls back to
                // ISO-8859-1 when that encoding is unsupported.
                String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
            } catch (e: UnsupportedEncodingException) {
                String(response.data, Charsets.ISO_8859_1)
            }
            Response.success(
                parseAdResponse(jsonData, response.allHeaders ?: emptyList()),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: AdParseError) {
            // An AdParseError passes through unchanged. Any other exception, such as a
            // JSONException, becomes INVALID_AD with its text in the message.
            Response.error(e)
        } catch (e: Exception) {
            Response.error(
                AdParseError(
                    AdError.INVALID_AD, "response parsing error[$e]"
                )
            )
        }
    }

    @Throws(AdParseError::class, JSONException::class)
    private fun parseAdResponse(jsonString: String, headers: List<Header>): AdResponse<T> {
        val item = JSONObject(jsonString)
        val status = item.optString("status")
        // The status checks run in this order: OK continues, and NO_AD fails with NO_AD and any
        // options. A missing status, which optString returns as empty, fails as No status.
        when {
            status == "OK" -> {
                // continue
            }
            status == "NO_AD" -> {
                throw AdParseError(
                    AdError.NO_AD, "No AD", options = AdError2Parser.parse(item, "options")
                )
            }
            status.isNullOrBlank() -> {
                throw AdParseError(
                    AdError.INVALID_AD, "No status"
                )
            }
            else -> {
                throw AdParseError(
                    AdError.INVALID_AD, "Invalid status: [status = $status]"
                )
            }
        }
        val id = item.optString("id")
        if (id.isNullOrBlank()) {
            throw AdParseError(
                AdError.INVALID_AD, "No id"
            )
        }
        val ads = item.optJSONArray("ads") ?: throw AdParseError(
            AdError.INVALID_AD, "No ads"
        )
        val count = ads.length()
        if (count <= 0) {
            throw AdParseError(
                AdError.INVALID_AD, "Empty ads"
            )
        }
        // Capacity is the smaller of the requested count and the array length, for example min(3,
        // 5) = 3. The loop still reads every entry, so the list is not capped at the requested
        // count.
        val ad = ArrayList<T>(min(this.count, count)).apply {
            var i = 0
            while (i < count) {
                // Entries that are not objects, or that createOrNull rejects with null, are
                // skipped through return@let.
                ads.optJSONObject(i)?.let { adItem ->
                    add(createOrNull(adItem) ?: return@let)
                }
                i++
            }
        }
        // Fails only when no entry produced an item, so one valid ad among many is enough.
        if (ad.isEmpty()) {
            throw AdParseError(
                AdError.INVALID_AD, "Invalid ads: [ads = $ads]"
            )
        }
        return AdResponse(
            jsonString = jsonString,
            id = id,
            ad = ad,
            options = AdError2Parser.parse(item, "options"),
            isInspection = headers.firstOrNull {
                // isInspection is true only when the first header with this name has exactly the
                // value true.
                it.name == "X-Kakao-Ad-Inspection"
            }?.value == "true"
        )
    }

    override fun deliverResponse(response: AdResponse<T>) {
        onResponse.invoke(response)
    }

    override fun getHeaders(): Map<String, String> {
        return headers
    }
}
