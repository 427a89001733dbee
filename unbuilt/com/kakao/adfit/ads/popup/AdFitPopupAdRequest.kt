/*
 * Holds an immutable popup ad request with the popup type, a test-mode flag and optional test
 * options. It is built through the mutable Builder or through the inline build helper, which
 * applies a configuration block.
 */
package com.kakao.adfit.ads.popup

import com.kakao.adfit.ads.popup.AdFitPopupAd.Type

class AdFitPopupAdRequest private constructor(
    val type: Type,
    val testModeEnabled: Boolean,
    val testOptions: Map<String, String>?,
) {
    class Builder(private var type: Type) {
        private var testModeEnabled = false
        private var testOptions: Map<String, String>? = null

        fun setPopupType(type: Type) = apply { this.type = type }
        fun setTestModeEnabled(enabled: Boolean) = apply { testModeEnabled = enabled }
        /**
         * Setting options, even null, also turns test mode on. A later setTestModeEnabled(false)
         * turns it off again.
         */
        fun setTestOptions(options: Map<String, String>?) = apply {
            testModeEnabled = true
            testOptions = options
        }

        fun build(): AdFitPopupAdRequest {
            return AdFitPopupAdRequest(type, testModeEnabled, testOptions)
        }
    }

    companion object {
        inline fun build(
            type: Type,
            block: Builder.() -> Unit = { },
        ): AdFitPopupAdRequest {
            // For example, build(Type.Exit) { setTestOptions(map) } gives type Exit with
            // testModeEnabled true.
            return Builder(type).apply(block).build()
        }
    }
}
