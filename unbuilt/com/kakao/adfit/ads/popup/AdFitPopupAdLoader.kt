/*
 * Defines the popup ad loader contract: a destroy flag, queries for request policy and loading
 * state, and loadAd, which reports through a listener with either a loaded ad or an error code.
 * The companion factory checks the thread, the context and the unit id, initializes the SDK, and
 * then returns the default implementation.
 */
package com.kakao.adfit.ads.popup

import android.content.Context
import android.os.Looper
import com.kakao.adfit.lifecycle.SdkInitializer

abstract class AdFitPopupAdLoader {
    private var destroyed = false
    val isDestroyed get() = destroyed
    /**
     * Destroy only sets the flag and cancels nothing itself; the default loader reads isDestroyed
     * and refuses any later loadAd call.
     */
    fun destroy() {
        destroyed = true
    }

    abstract fun isBlockedByRequestPolicy(): Boolean
    abstract fun clearRequestPoliciesForTest()
    abstract fun isLoading(): Boolean
    abstract fun loadAd(
        request: AdFitPopupAdRequest,
        listener: OnAdLoadListener,
    ): Boolean

    interface OnAdLoadListener {
        fun onAdLoaded(ad: AdFitPopupAd)
        fun onAdLoadError(errorCode: Int)
    }

    companion object {
        /**
         * [AdFitPopupAdLoader]의 인스턴스를 생성한다.
         * @param context [Activity]나 [Application]의 [Context]를 전달할 수 있다.
         */
        @JvmStatic
        fun create(context: Context, adUnitId: String): AdFitPopupAdLoader {
            // The call must come from the main thread, or a RuntimeException is thrown.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw RuntimeException("Must be called from the main thread.")
            }
            // A null applicationContext is rejected with IllegalStateException, and the
            // application context is what the loader keeps.
            val appContext = context.applicationContext
                ?: throw IllegalStateException("Can't create AdFitPopupAdLoader before onCreate call.")
            require(adUnitId.isNotBlank()) {
                "Can't create AdFitPopupAdLoader with blank adUnitId."
            }
            // SDK initialization runs on every create call, before the loader is built.
            SdkInitializer.instance.initialize(appContext)
            return DefaultAdFitPopupAdLoader(appContext, adUnitId)
        }
    }
}
