/*
 * Declares the native ad fetch request: a fetch request whose body is parsed by
 * parseNativeAdResponse, with the URL, capacity, headers and both listeners passed straight
 * through.
 */
package com.kakao.adfit.nativead

import com.kakao.adfit.request.AdError2
import com.kakao.adfit.request.AdFetchRequest
import com.kakao.adfit.request.AdResponse

internal class NativeAdRequest(
    url: String,
    capacity: Int,
    headers: Map<String, String>,
    onResponse: (AdResponse<NativeAdResponse>) -> Unit,
    onError: (Int, String?, AdError2?) -> Unit
) : AdFetchRequest<NativeAdResponse>(
    url = url,
    parser = { parseNativeAdResponse(it) },
    capacity = capacity,
    headers = headers,
    responseListener = onResponse,
    errorListener = onError
)
