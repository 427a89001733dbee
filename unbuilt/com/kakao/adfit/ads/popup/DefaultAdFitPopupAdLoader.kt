/*
 * Implements the popup loader with a private controller built on AdLoaderBase and a PopupLimiter
 * that is shared with each ad it creates. loadAd checks the limiter, the destroy flag and any load
 * in progress. It then sets the placement and test mode on the controller's AdLoader and launches
 * a coroutine that waits for readiness, fetches, and calls the listener only when completeLoad
 * accepts the task. Responses pass the max view count to the limiter. Parsing wraps the first item
 * in an AdFitPopupAdImpl held by a LoadedPopupAd.
 */
package com.kakao.adfit.ads.popup

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import com.kakao.adfit.ads.popup.AdFitPopupAd.Type
import com.kakao.adfit.request.AdDataProvider
import com.kakao.adfit.request.AdItem
import com.kakao.adfit.request.AdLoader
import com.kakao.adfit.loader.AdLoadItem
import com.kakao.adfit.loader.AdLoaderBase
import com.kakao.adfit.loader.AdRequestConfig
import com.kakao.adfit.loader.AdResponse
import com.kakao.adfit.loader.ExpirableAd
import com.kakao.adfit.loader.Failure
import com.kakao.adfit.loader.FetchResult
import com.kakao.adfit.loader.Success
import com.kakao.adfit.lifecycle.AdFitLogger
import com.kakao.adfit.lifecycle.LifecycleTracker
import com.kakao.adfit.lifecycle.TaskHandle
import com.kakao.adfit.popup.PopupLimiter
import kotlinx.coroutines.launch

class DefaultAdFitPopupAdLoader(
    context: Context,
    adUnitId: String,
) : AdFitPopupAdLoader() {
    private val controller: PopupAdController
    /**
     * The same limiter instance is handed to every AdFitPopupAdImpl built here and receives the
     * max view count from each response.
     */
    private val requestManager = PopupLimiter(context, adUnitId)

    init {
        // The tag joins the unit id with the hash code, for example
        // AdFitPopupAdLoader("unit")@12345, so that two loaders for one unit can be told apart in
        // logs.
        val tag = "AdFitPopupAdLoader(\"$adUnitId\")@${hashCode()}"
        val config = AdRequestConfig(context, adUnitId)
        controller = PopupAdController(context, adUnitId, this, tag, config)

        AdFitLogger.trace { "${controller.tag()} is created." }
    }

    override fun clearRequestPoliciesForTest() {
        val appInfo: ApplicationInfo = controller.adLoader.context.applicationInfo
        // Checks the FLAG_DEBUGGABLE bit in the app's flags; limiter state is cleared only when
        // that bit is set.
        if (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            AdFitLogger.info("Clearing all request policies for testing.")
            requestManager.clearState()
        } else {
            AdFitLogger.warn("Warning: clearRequestPoliciesForTest() was called in a non-debuggable build. The call has been ignored.")
        }
    }

    override fun isBlockedByRequestPolicy(): Boolean {
        // A request is blocked if either limiter condition holds. loadAd checks this before it
        // checks the destroy flag or a load in progress.
        return requestManager.isDoneToday() || requestManager.isLimitReached()
    }

    override fun isLoading(): Boolean {
        return controller.isLoading()
    }

    override fun loadAd(
        request: AdFitPopupAdRequest,
        listener: OnAdLoadListener,
    ): Boolean {
        // Each refusal returns false without calling the listener, so callers must look at the
        // return value.
        if (isBlockedByRequestPolicy()) {
            AdFitLogger.warn("Request blocked by request policy.")
            return false
        }
        val controller = this.controller
        if (controller.isDestroyed()) {
            AdFitLogger.error("${controller.tag()} owner is destroyed.")
            return false
        }
        if (controller.isLoading()) {
            AdFitLogger.warn("${controller.tag()} loading is already started.")
            return false
        }
        AdFitLogger.info("Request ${controller.requestInfo()}")
        AdFitLogger.debug("${controller.tag()} loading is started.")
        controller.loadStartTime = SystemClock.elapsedRealtime()

        // The request type maps to a placement name. Because the AdLoader is reused, each load
        // overwrites the placement and test mode left by the previous one.
        val placementName = when (request.type) {
            Type.Transition -> "App_Transition"
            Type.Exit -> "App_Exit"
        }
        controller.adLoader.apply {
            setPlacement(placementName)
            setTestMode(request.testModeEnabled)
        }
        // 작업 핸들을 만들고 광고 로드 코루틴을 시작한다.
        val task = TaskHandle()
        // The coroutine waits in awaitReady before fetching. The listener is called only if
        // completeLoad returns true for this task; otherwise the result is dropped without a
        // callback.
        task.job = controller.coroutineScope.launch {
            controller.awaitReady()
            val result = controller.fetchAd(1)
            if (controller.completeLoad(task, result)) {
                when (result) {
                    is Success -> listener.onAdLoaded((result.value as LoadedPopupAd).popupAd)
                    is Failure -> listener.onAdLoadError(result.errorCode)
                }
            }
        }
        // 시작 신호를 보낸 뒤, 아직 진행 중인 경우에만 현재 작업으로 등록한다.
        task.startSignal.complete(Unit)
        // A job that has already finished by this point is not recorded as the current task.
        controller.currentTask = if (task.isActive) task else null
        // True means only that loading started; the outcome arrives later through the listener.
        return true
    }

    /**
     * Connects the generic AdLoaderBase flow to popup ads by supplying the fetch, parse and
     * response hooks. Its destroyed state comes from the outer loader's flag.
     */
    private class PopupAdController(
        private val context: Context,
        private val adUnitId: String,
        private val loader: DefaultAdFitPopupAdLoader,
        tag: String,
        config: AdRequestConfig,
    ) : AdLoaderBase(tag, "Popup Ad", adUnitId, listener = null, config = config) {
        val adLoader: AdLoader
        private val dataProvider: AdDataProvider

        override fun isDestroyed(): Boolean {
            return loader.isDestroyed
        }

        init {
            adLoader = AdLoader(context).apply {
                // The unit id is checked again here because the public constructor can be called
                // without going through create. A blank id throws IllegalArgumentException.
                setAdUnitId(adUnitId.takeIf(String::isNotBlank) ?: throw IllegalArgumentException("\"adUnitId\" is blank"))
                // The network counts as available only while LifecycleTracker reports started or
                // resumed.
                setNetworkChecker { isNetworkAvailable() }
            }
            dataProvider = AdDataProvider(context.applicationContext)
        }

        private fun isNetworkAvailable(): Boolean {
            return LifecycleTracker.instance.run {
                isStarted() || isResumed()
            }
        }

        override fun onResponse(response: AdResponse) {
            super.onResponse(response)
            // A missing meta or count becomes 0, and that 0 is still passed to the limiter.
            val maxViewCount = response.meta()?.maxViewCount() ?: 0L
            loader.requestManager.setMaxViewableCount(maxViewCount)
        }

        override suspend fun fetch(retryCount: Int): FetchResult {
            return dataProvider.requestAd(tag(), adLoader, retryCount)
        }

        override suspend fun parseResponse(response: AdResponse): LoadedPopupAd {
            val items = response.items()

            val adId = response.adId()
            // Only the first item is used, and first() throws NoSuchElementException on an empty
            // list.
            val adItem: AdItem = items.first()
            val meta = response.meta()

            val popupAd = AdFitPopupAdImpl(
                context,
                adUnitId,
                adId,
                adItem,
                meta,
                loader.requestManager,
            )
            return LoadedPopupAd(
                adId,
                adItem.dspId(),
                popupAd,
                meta?.timestamp() ?: 0L,
            )
        }
    }

    /**
     * This is the entry handed back to the base loader. It wraps the AdFitPopupAdImpl that the
     * listener receives on success.
     */
    private class LoadedPopupAd(
        id: String,
        dspId: String,
        val popupAd: AdFitPopupAdImpl,
        private val timestamp: Long,
    ) : AdLoadItem.Entry(id, dspId, timestamp), ExpirableAd {
        private var result = false

        override fun timestamp(): Long {
            return this.timestamp
        }

        override suspend fun prepare(): Boolean {
            // The load outcome is both stored in result and returned.
            this.result = popupAd.load()
            return this.result
        }

        /**
         * The entry is disabled when the ad owner's slot is destroyed, and invalid (below) when
         * the owner's controller is destroyed.
         */
        override fun isDisabled(): Boolean {
            return popupAd.owner().slot().isDestroyed()
        }

        override fun isInvalid(): Boolean {
            return popupAd.owner().controller().isDestroyed()
        }
    }
}
