/*
 * Describes an ad request's settings and forwards ad events to an optional listener. Each notify
 * call catches anything the listener throws, hands it to CrashReporter.handle and throws whatever
 * that returns. Extras are kept as string pairs and can be exported as a Bundle.
 */
package com.kakao.adfit.request

import android.content.Context
import android.os.Bundle
import com.kakao.adfit.ads.AdListener
import com.kakao.adfit.crash.CrashReporter

interface AdConfig {
    val context: Context
    val appId: String
    val adUnitId: String
    val userAgent: String?
    val listener: AdListener?
    val adCount: Int
    val extras: MutableMap<String, String>
    val requestTime: Long
    val isTestMode: Boolean
    val consent: () -> Boolean

    fun notifyAdLoaded() {
        try {
            listener?.onAdLoaded()
        } catch (e: Throwable) {
            throw CrashReporter.handle(e)
        }
    }

    fun notifyAdFailed(errorCode: Int) {
        try {
            listener?.onAdFailed(errorCode)
        } catch (e: Throwable) {
            throw CrashReporter.handle(e)
        }
    }

    fun notifyAdClicked() {
        try {
            listener?.onAdClicked()
        } catch (e: Throwable) {
            throw CrashReporter.handle(e)
        }
    }

    /**
     * Returns null rather than an empty Bundle when there are no extras.
     */
    fun toBundle(): Bundle? {
        if (extras.isEmpty()) {
            return null
        }
        return Bundle().apply {
            extras.forEach { (key, value) ->
                putString(key, value)
            }
        }
    }

    /**
     * A null key is ignored, and a null value removes the key, so putExtra also clears an entry.
     */
    fun putExtra(key: String?, value: String?) {
        key ?: return
        if (value != null) {
            extras[key] = value
        } else {
            extras.remove(key)
        }
    }
}
