/*
 * Fetches and holds the bitmaps a native ad needs: the media image, the icon and the main image,
 * with one holder per distinct URL. preload starts every missing load and sends each outcome to a
 * shared counter. The counter feeds a wrapper that passes on at most one final result: success
 * once all loads finish with the main image present, or an error as soon as the main image fails.
 * loadImage serves a single URL from the same holders, so a bitmap loaded either way is shared.
 */
package com.kakao.adfit.nativead

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.kakao.adfit.browser.Disposer
import com.kakao.adfit.common.volley.VolleyError
import com.kakao.adfit.image.ImageLoader
import com.kakao.adfit.request.AdfitImageLoaderProvider
import kotlin.jvm.internal.Ref

internal class NativeAdImageLoader private constructor(
    context: Context,
    private val imageUrl: String?,
    private val holders: Map<String, ImageHolder>
) {
    private val imageLoader =
        AdfitImageLoaderProvider.get(context).imageLoader

    constructor(context: Context, nativeAd: NativeAd) : this(
        context,
        mediaImageUrl(nativeAd),
        nativeAd
    )

    private constructor(context: Context, url: String?, nativeAd: NativeAd) : this(
        context, url, holdersOf(url, nativeAd)
    )

    fun isMainImageReady(): Boolean {
        // With no main image URL, holders[null] finds nothing, which counts as ready.
        return holders[imageUrl]?.hasBitmap() ?: true
    }

    fun areAllImagesReady(): Boolean {
        // Ready when every holder already has a bitmap; an ad with no image URLs counts as ready.
        return holders.isEmpty() || holders.none { !it.value.hasBitmap() }
    }

    fun preload(callback: PreloadCallback) {
        if (areAllImagesReady()) {
            // 이미지가 모두 준비 되었다.
            callback.onSuccess()
            return
        }
        val once = OncePreloadCallback(callback)
        // Countdown of unfinished holders, shared with ImageLoadCounter, which decrements it as
        // each load succeeds or a non-main load fails.
        val count = Ref.IntRef()
        count.element = holders.size
        val list = ArrayList<Disposer>(count.element)
        val counter = ImageLoadCounter(list, this, once, count)
        // Holders that already have a bitmap report success inside load, so the count can reach
        // zero and the result can be sent before this loop ends.
        holders.entries?.forEach {
            it.value.load(imageLoader, counter)
        }
        // onPreparing is reported only while some load is still pending; the disposer can cancel
        // the pending requests gathered in list.
        if (count.element > 0) {
            // 이미지 로드가 진행 중임을 알린다.
            once.onPreparing(ImageLoadingDisposer(list, once))
        }
    }

    fun loadImage(url: String, callback: ImageLoadCallback) {
        val holder = holders.get(url)
        if (holder != null) {
            holder.load(imageLoader, callback)
        } else {
            // 메인 스레드에서 호출되도록 한다.
            Handler(Looper.getMainLooper()).post {
                reportMissingImage(
                    callback,
                    url
                )
            }
        }
    }

    internal interface ImageLoadCallback {
        /**
         * 이미지 요청을 시작하기 직전에 호출된다.
         *
         * @param url 요청을 시작하려는 URL
         */
        fun onRequested(url: String) {}

        /**
         * 이미지 요청이 수행 중임을 알린다.
         *
         * @param loadingDisposer 요청 취소를 수행할 수 있는 객체.
         */
        fun onLoading(url: String, loadingDisposer: Disposer) {}

        /**
         * 이미지를 성공적으로 요청한 이후에 호출된다.
         *
         * @param url 대상 이미지의 URL
         * @param image 이미지 요청의 결과
         */
        fun onSuccess(url: String, image: Bitmap)

        /**
         * 이미지 요청이 실패하여 더 이상 수행할 수 없는 상태가 되었을 때 호출된다.
         */
        fun onFailure(url: String, e: Exception)
    }

    /**
     * Forwards onLoading every time but at most one of onSuccess or onFailure, then drops the
     * wrapped callback.
     */
    internal class OnceImageLoadCallback(callback: ImageLoadCallback) : ImageLoadCallback {
        private var callback: ImageLoadCallback? = callback
        private val startTime: Long = SystemClock.elapsedRealtime()

        override fun onRequested(url: String) {
            callback?.let {
                callback = null
                it.onRequested(url)
            }
        }

        override fun onLoading(url: String, loadingDisposer: Disposer) {
            callback?.onLoading(url, loadingDisposer)
        }

        override fun onSuccess(url: String, image: Bitmap) {
            callback?.let {
                callback = null
                it.onSuccess(url, image)
            }
        }

        override fun onFailure(url: String, e: Exception) {
            callback?.let {
                callback = null
                it.onFailure(url, e)
            }
        }
    }

    internal interface PreloadCallback {
        /**
         * 이미지 로드가 필요한 상태인 경우 호출된다.
         *
         * @param preparingDisposer 이미지 요청 취소를 수행할 수 있는 객체
         */
        fun onPreparing(preparingDisposer: Disposer) {}

        /**
         * 1. 이미지 로드가 필요하지 않아 콜백을 즉시 전달했다.
         * 2. 이미지 로드가 성공한 경우
         */
        fun onSuccess() {}

        fun onFailure()

        fun onError()
    }

    /**
     * Keeps the bitmap of one URL for the life of this loader; once it is set, later loads
     * complete at once without a request.
     */
    internal class ImageHolder(val url: String) {
        var bitmap: Bitmap? = null

        fun load(loader: ImageLoader, callback: ImageLoadCallback) {
            if (bitmap != null) {
                callback.onSuccess(url, bitmap!!)
            } else {
                // 이미지 로드 완료를 받기위해 전달 받은 콜백을 한번 감싼다.
                val once = OnceImageLoadCallback(callback)
                // A response without a bitmap is ignored; only a response carrying a bitmap stores
                // it and completes the callback.
                val imageResponse = loader.load(
                    url,
                    object : ImageLoader.ImageResponseListener {
                        override fun onResponse(
                            imageResponse: ImageLoader.ImageResponse,
                            isCached: Boolean
                        ) {
                            val bitmap = imageResponse.bitmap
                            if (bitmap == null) {
                                return
                            } else {
                                this@ImageHolder.bitmap = bitmap
                                once.onSuccess(url, bitmap)
                            }
                        }

                        override fun onError(error: VolleyError) {
                            // An error that arrives after a bitmap was already stored still
                            // reports success with that bitmap.
                            val bitmap = this@ImageHolder.bitmap
                            if (bitmap != null) {
                                once.onSuccess(url, bitmap)
                            } else {
                                once.onFailure(url, error)
                            }
                        }
                    }
                )
                // Loading is reported, with a disposer for the request, only when the bitmap isn't
                // available right away.
                if (imageResponse.bitmap == null) {
                    once.onLoading(url, ImageRequestDisposer(imageResponse, once, this))
                }
            }
        }

        fun hasBitmap(): Boolean {
            return bitmap != null
        }
    }

    /**
     * Forwards onPreparing every time but only the first of onSuccess, onFailure or onError, then
     * drops the wrapped callback.
     */
    internal class OncePreloadCallback(callback: PreloadCallback) : PreloadCallback {
        private var callback: PreloadCallback? = callback
        private val startTime: Long = SystemClock.elapsedRealtime()

        override fun onPreparing(preparingDisposer: Disposer) {
            callback?.onPreparing(preparingDisposer)
        }

        override fun onSuccess() {
            callback?.let {
                callback = null
                it.onSuccess()
            }
        }

        override fun onFailure() {
            callback?.let {
                callback = null
                it.onFailure()
            }
        }

        override fun onError() {
            callback?.let {
                callback = null
                it.onError()
            }
        }
    }

    /**
     * Counts holder results for preload. Example: with three holders, if the icon fails and the
     * other two succeed, the count drops from 3 to 0, and since the main image is ready the
     * preload succeeds.
     */
    internal class ImageLoadCounter(
        private val list: ArrayList<Disposer>,
        private val loader: NativeAdImageLoader,
        private val once: OncePreloadCallback,
        private val counter: Ref.IntRef
    ) : ImageLoadCallback {

        override fun onRequested(url: String) {}

        override fun onLoading(url: String, loadingDisposer: Disposer) {
            list.add(loadingDisposer)
        }

        override fun onSuccess(url: String, image: Bitmap) {
            notifyIfDone()
        }

        override fun onFailure(url: String, e: Exception) {
            // A failed main image ends the preload with onError at once, without decrementing the
            // count; the once-wrapper then ignores any later result.
            if (url == loader.imageUrl) {
                // 메인 이미지 로드에 실패 : 즉시 알린다.
                once.onError()
            } else {
                notifyIfDone()
            }
        }

        private fun notifyIfDone() {
            // When the last outstanding load finishes, the preload succeeds if the main image has
            // a bitmap and reports an error otherwise.
            if (--counter.element == 0) {
                if (loader.isMainImageReady()) {
                    once.onSuccess()
                } else {
                    // 메인 이미지 로드에 실패 : 즉시 알린다.
                    once.onError()
                }
            }
        }
    }

    private companion object {
        private fun mediaImageUrl(nativeAd: NativeAd): String? {
            // The media URL comes from the ad source: an image source's own URL or a media
            // source's image URL; any other source gives null.
            return when (nativeAd.source) {
                is NativeAd.NativeAdImage -> (nativeAd.source as NativeAd.NativeAdImage).url
                is NativeAd.NativeAdMedia -> (nativeAd.source as NativeAd.NativeAdMedia).image?.url
                else -> null
            }
        }

        /**
         * Keys are URLs, so identical URLs share a holder. Example: media URL A, icon URL B and
         * main image URL A give two holders, and preload waits on two loads.
         */
        private fun holdersOf(mediaImageUrl: String?, nativeAd: NativeAd): Map<String, ImageHolder> {
            val map = HashMap<String, ImageHolder>()
            if (mediaImageUrl != null) {
                map[mediaImageUrl] = ImageHolder(mediaImageUrl)
            }
            nativeAd.icon?.url?.let {
                map[it] = ImageHolder(it)
            }
            nativeAd.mainImage?.url?.let {
                map[it] = ImageHolder(it)
            }
            return map
        }

        private fun reportMissingImage(callback: ImageLoadCallback, url: String) {
            callback.onFailure(url, RuntimeException("Image url is not initialized. [url = $url]"))
        }
    }
}
