/*
 * Keeps one native ad cache entry per ad unit id in a process-wide map, so storing again for the
 * same unit replaces the earlier entry. Lookups remove an entry that reports itself expired, and
 * evict can be limited to one response id.
 */
package com.kakao.adfit.nativead

import android.os.SystemClock

internal object NativeAdCache {
    private val cache = HashMap<String, NativeAdCacheEntry>()

    fun store(
        adUnitId: String,
        responseId: String,
        ads: List<NativeAd>,
        expiredTime: Long
    ) {
        cache[adUnitId] = NativeAdCacheEntry(adUnitId, responseId, ads, expiredTime)
    }

    fun find(adUnitId: String): NativeAdCacheEntry? {
        val entry = cache[adUnitId]
        return when {
            entry == null -> null
            entry.isExpired() -> {
                cache.remove(adUnitId)
                null
            }
            else -> entry
        }
    }

    fun evict(adUnitId: String, responseId: String?) {
        // A null responseId always removes the entry; otherwise only the entry from that response
        // goes, so a newer response stored under the same unit is kept.
        if (responseId == null || cache[adUnitId]?.responseId == responseId) {
            cache.remove(adUnitId)
        }
    }

    internal class NativeAdCacheEntry(
        adUnitId: String,
        val responseId: String,
        val ads: List<NativeAd>,
        expiredTime: Long
    ) {
        val name = "NativeAds($adUnitId/$responseId)"

        /**
         * The deadline is fixed when the entry is made: with expiredTime 60000 and an elapsed
         * clock of 5000, the entry expires once the clock reaches 65000.
         */
        private val expiredTimeEndTime = expiredTime + SystemClock.elapsedRealtime()

        fun isExpired(): Boolean {
            return ads.any {
                it.assets.media.isReady() || it.assets.image.isReady()
            } || expiredTimeEndTime <= SystemClock.elapsedRealtime()
        }
    }
}
