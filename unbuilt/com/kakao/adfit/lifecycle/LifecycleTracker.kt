/*
 * Keeps a process-wide record of which activities are started or resumed, fed by Application
 * activity lifecycle callbacks that are registered once. Each callback adds or updates an
 * ActivityEntry under one lock, and the queries scan the same list. Entries hold activities
 * weakly, so a collected activity stops counting and is purged when any activity is destroyed.
 */
package com.kakao.adfit.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracks the lifecycle state of the host activities.
 *
 * Activities are held through weak references only.
 */
object LifecycleTracker {
    private val callbacks = ActivityCallbacks()
    private val registered = AtomicBoolean(false)

    /**
     * The flag check lets repeat calls skip the applicationContext lookup and cast;
     * registerCallbacks still guards the actual registration.
     */
    fun register(context: Context) {
        if (registered.get()) return
        registerCallbacks(context.applicationContext as Application)
    }

    /**
     * compareAndSet flips the flag only once, so only the first caller registers, even when two
     * threads pass the check in register together.
     */
    fun registerCallbacks(application: Application) {
        if (registered.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(callbacks)
        }
    }

    fun isActivityStarted(activity: Activity): Boolean {
        return callbacks.isActivityStarted(activity)
    }

    val isStarted: Boolean
        get() = callbacks.hasStarted()

    val isResumed: Boolean
        get() = callbacks.hasResumed()

    class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        private val lock = Any()
        // Guarded by lock. An activity gets an entry on its first started, resumed, paused or
        // stopped callback, so activities already running at registration appear on their next
        // change. Before registration the list is empty and every query answers false.
        private val entries = ArrayList<ActivityEntry>()

        fun hasStarted(): Boolean = synchronized(lock) { entries.any { it.isStarted } }

        fun hasResumed(): Boolean = synchronized(lock) { entries.any { it.isResumed } }

        fun isActivityStarted(activity: Activity): Boolean {
            // A collected activity reads as null and never matches, and a missing entry answers
            // false.
            val entry = synchronized(lock) { entries.firstOrNull { it.activity == activity } }
            return entry?.isStarted ?: false
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Runs on every activity creation, not just the first.
            activity.applicationContext?.let { AdFitInitializer.initialize(it) }
        }

        override fun onActivityStarted(activity: Activity) {
            synchronized(lock) { markStarted(activity) }
        }

        override fun onActivityResumed(activity: Activity) {
            synchronized(lock) { markResumed(activity) }
        }

        override fun onActivityPaused(activity: Activity) {
            synchronized(lock) { markPaused(activity) }
        }

        override fun onActivityStopped(activity: Activity) {
            synchronized(lock) { markStopped(activity) }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            synchronized(lock) { markDestroyed(activity) }
        }

        private fun markStarted(activity: Activity) {
            val entry = entries.firstOrNull { it.activity == activity }
            if (entry == null) {
                entries.add(ActivityEntry(activity, STATUS_STARTED))
            } else {
                entry.status = STATUS_STARTED
            }
        }

        private fun markResumed(activity: Activity) {
            val entry = entries.firstOrNull { it.activity == activity }
            if (entry == null) {
                entries.add(ActivityEntry(activity, STATUS_RESUMED))
            } else {
                entry.status = STATUS_RESUMED
            }
        }

        // A paused activity is still started, so resumed to paused keeps isStarted true and only
        // drops isResumed.
        private fun markPaused(activity: Activity) {
            val entry = entries.firstOrNull { it.activity == activity }
            if (entry == null) {
                entries.add(ActivityEntry(activity, STATUS_STARTED))
            } else {
                entry.status = STATUS_STARTED
            }
        }

        private fun markStopped(activity: Activity) {
            val entry = entries.firstOrNull { it.activity == activity }
            if (entry == null) {
                entries.add(ActivityEntry(activity, STATUS_STOPPED))
            } else {
                entry.status = STATUS_STOPPED
            }
        }

        private fun markDestroyed(activity: Activity) {
            val index = entries.indexOfFirst { it.activity == activity }
            if (index >= 0) {
                val entry = entries.removeAt(index)
                entry.status = STATUS_DESTROYED
            }
            // Also drops entries whose activity was collected without a destroy callback.
            entries.removeAll { it.isDead }
        }
    }

    private val ActivityEntry.isDead: Boolean
        get() = !this.isAlive

    class ActivityEntry(
        activity: Activity,
        var status: Int
    ) {
        /**
         * Weak, so tracking never keeps a finished activity in memory.
         */
        private val activityRef = WeakReference(activity)

        val isAlive: Boolean
            get() = activityRef.get() != null

        val activity: Activity?
            get() = activityRef.get()

        /**
         * Relies on the numeric order STOPPED 1 < STARTED 2 < RESUMED 3: status 2 or 3 counts as
         * started, and only 3 as resumed.
         */
        val isStarted: Boolean
            get() = isAlive && status >= STATUS_STARTED

        val isResumed: Boolean
            get() = isAlive && status >= STATUS_RESUMED
    }

    private const val STATUS_DESTROYED = -1
    private const val STATUS_STOPPED = 1
    private const val STATUS_STARTED = 2
    private const val STATUS_RESUMED = 3
}
