package com.kakao.adfit.popup

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.kakao.adfit.lifecycle.Clock
import com.kakao.adfit.lifecycle.PreferencesFactory
import java.util.Calendar
import java.util.TimeZone

/**
 * Stores one ad unit's daily popup state.
 *
 * Data keys:
 * - `${adUnitId}_popup_nextmidnighttime`
 * - `${adUnitId}_popup_donefortoday`
 * - `${adUnitId}_popup_maxviewablecount`
 * - `${adUnitId}_popup_todayviewablecount`
 */
class PopupLimiter(
    private val adUnitId: String,
    private val pref: SharedPreferences,
    private val time: Clock = Clock.system()
) {

    constructor(context: Context, adUnitId: String) : this(
        adUnitId,
        PreferencesFactory.getPreferences(context)
    )

    private val nextMidnightKey = "${adUnitId}_popup_nextmidnighttime"
    private val doneTodayKey = "${adUnitId}_popup_donefortoday"
    private val maxCountKey = "${adUnitId}_popup_maxviewablecount"
    private val todayCountKey = "${adUnitId}_popup_todayviewablecount"

    /**
     * Returns the current time from the configured [Clock].
     */
    fun currentTimeMillis(): Long = time.millis()

    /**
     * Returns true when the popup has already been marked as shown until KST next midnight.
     */
    fun isDoneToday(): Boolean {
        resetIfExpired()
        return pref.getBoolean(doneTodayKey, false)
    }

    /**
     * Configures or clears the daily popup impression limit.
     *
     * @param maxViewableCount Allowed impressions per KST day. Non-positive values disable the limit.
     */
    fun setMaxViewableCount(maxViewableCount: Long) {
        // Disabling removes the limit and today's count but keeps the done-today flag and the
        // midnight expiry.
        if (maxViewableCount <= 0L) {
            pref.edit {
                remove(maxCountKey)
                remove(todayCountKey)
            }
            return
        }
        // Today's count is kept, so lowering the limit from 5 to 2 after 3 views makes
        // isLimitReached true at once.
        if (pref.getLong(maxCountKey, 0L) != maxViewableCount) {
            pref.edit {
                putLong(maxCountKey, maxViewableCount)
            }
        }
    }

    /**
     * Records one popup impression for the current KST day when a limit has been configured.
     */
    fun recordView() {
        if (!pref.contains(maxCountKey)) return
        // Reset first so a count left from an earlier day is not incremented.
        resetIfExpired()

        pref.edit {
            // Only the first write of a day sets the expiry, so later views never push it forward.
            if (!pref.contains(nextMidnightKey)) {
                putLong(nextMidnightKey, nextMidnightMillis())
            }
            val next = pref.getLong(todayCountKey, 0L) + 1L
            putLong(todayCountKey, next)
        }
    }

    /**
     * Clears expired state before reading popup restrictions.
     *
     * @return true when expired state was removed.
     */
    fun resetIfExpired(): Boolean {
        if (isExpired()) {
            clearState()
            return true
        }
        return false
    }

    /**
     * Returns true only when today's configured popup impression limit has been reached.
     */
    fun isLimitReached(): Boolean {
        val maxViewableCount = pref.getLong(maxCountKey, 0L)
        // With no limit this returns before resetIfExpired, so expired state is left in place
        // here.
        if (maxViewableCount <= 0L) return false
        resetIfExpired()
        val todayCount = pref.getLong(todayCountKey, 0L)
        return todayCount >= maxViewableCount
    }

    /**
     * Marks the popup as completed for today and stores the next KST midnight expiry.
     */
    fun markDoneToday() {
        resetIfExpired()
        pref.edit {
            if (!pref.contains(nextMidnightKey)) {
                putLong(nextMidnightKey, nextMidnightMillis())
            }
            putBoolean(doneTodayKey, true)
        }
    }

    /**
     * Clears the stored daily state for this ad unit.
     */
    fun clearState() {
        pref.edit {
            remove(nextMidnightKey)
            remove(doneTodayKey)
            remove(todayCountKey)
        }
    }

    /**
     * Returns true when stored state is missing, past the next midnight, or clearly invalid.
     */
    fun isExpired(): Boolean {
        val nextMidnight = pref.getLong(nextMidnightKey, 0L)
        // A missing key reads as 0, so absent state always counts as expired.
        if (nextMidnight <= 0L) {
            return true
        }
        val remaining = nextMidnight - currentTimeMillis()
        if (remaining <= 0L) {
            return true
        }
        // More than a day left means a bad stored value or a clock moved back; setting the clock
        // back two days leaves about three days remaining, which resets.
        return remaining > DAY_IN_MILLIS
    }

    /**
     * Calculates the next KST midnight in epoch milliseconds.
     */
    fun nextMidnightMillis(): Long {
        // A fixed GMT+9 offset, independent of the device zone. At 23:30 KST the result is 30
        // minutes away; at 00:10 KST it is 23h50m away.
        val tz = TimeZone.getTimeZone("GMT+9")
        val calendar = Calendar.getInstance(tz)
        calendar.timeInMillis = currentTimeMillis()
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    companion object {
        /**
         * 24 × 60 × 60 × 1000.
         */
        private const val DAY_IN_MILLIS = 86400000L
    }
}
