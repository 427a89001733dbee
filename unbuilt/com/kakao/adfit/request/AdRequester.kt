/*
 * Builds an ad request through the subclass's createRequest, adds it to the queue for the config's
 * context, and then passes it to onRequest.
 */
package com.kakao.adfit.request

import com.kakao.adfit.ads.AdException
import com.kakao.adfit.crash.CrashReporter

internal abstract class AdRequester<T : AdItem, Config : AdConfig> {

    fun requestAd(
        config: Config,
        count: Int,
        onRequest: (AdFetchRequest<T>) -> Unit,
        onResponse: (AdResponse<T>) -> Unit,
        onError: (Int, String, AdError2?) -> Unit
    ) {
        try {
            val request: AdFetchRequest<T> = createRequest(config, count, onResponse, onError)
            AdfitImageLoaderProvider.getRequestQueue(config.context).add(request)
            onRequest.invoke(request)
        } catch (e: AdException) {
            // An AdException reports its error code through onError, with no options.
            onError.invoke(e.error.errorCode, "request error[${e.error.errorCode}]", null)

        } catch (e: Exception) {
            // Any other exception, including one thrown by onRequest, is only reported, and
            // onError is not called.
            CrashReporter.report(e)
        }
    }

    @Throws(AdException::class)
    abstract fun createRequest(
        config: Config,
        count: Int,
        onResponse: (AdResponse<T>) -> Unit,
        onError: (Int, String, AdError2?) -> Unit
    ): AdFetchRequest<T>
}
