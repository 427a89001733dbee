/*
 * Builds native ad fetch requests from a config. The URL comes from AdUrlBuilder with the ad count
 * set to the requested capacity. The config's headers and the caller's response and error
 * listeners are handed to NativeAdRequest.
 */
package com.kakao.adfit.nativead

import com.kakao.adfit.ads.AdException
import com.kakao.adfit.request.AdError2
import com.kakao.adfit.request.AdFetchRequest
import com.kakao.adfit.request.AdRequester
import com.kakao.adfit.request.AdResponse
import com.kakao.adfit.request.AdUrlBuilder

/**
 * 네이티브 광고 요청을 생성하기 위한 {AdRequester} 구현.
 */
class NativeAdRequestFactory : AdRequester<NativeAdResponse, NativeAdConfig>() {

    @Throws(AdException::class)
    override fun createRequest(
        config: NativeAdConfig,
        capacity: Int,
        onResponse: (AdResponse<NativeAdResponse>) -> Unit,
        onError: (Int, String?, AdError2?) -> Unit
    ): AdFetchRequest<NativeAdResponse> {
        return NativeAdRequest(
            url = AdUrlBuilder(config).apply {
                // The same capacity goes into both the URL count and the request.
                setCount(capacity)
            }.run {
                build()
            },
            capacity = capacity,
            headers = config.headers,
            onResponse = onResponse,
            onError = onError
        )
    }

}
