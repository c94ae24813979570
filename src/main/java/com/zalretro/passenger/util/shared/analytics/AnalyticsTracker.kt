/*
 * Keeps an in-memory list of tracked screens, events and entries, each resolved from a string
 * resource, and writes each one to the debug log; recorded hands out a copy.
 */
package com.zalretro.passenger.util.shared.analytics

import android.content.res.Resources
import android.util.Log
import com.zalretro.passenger.SplytApplication

/**
 * Records the screen and event names it is given (string resources) and logs them.
 */
object AnalyticsTracker {

    /**
     * Guarded by its own monitor; recorded copies it under the lock, so a reader never sees the
     * list while it changes.
     */
    private val entries = mutableListOf<Pair<String, String>>()

    /** What was recorded so far, as (kind, name). */
    val recorded: List<Pair<String, String>>
        get() = synchronized(entries) { entries.toList() }

    fun trackScreen(nameResId: Int) = record("screen", nameResId)

    fun trackEvent(nameResId: Int) = record("event", nameResId)

    fun track(nameResId: Int) = record("entry", nameResId)

    private fun record(kind: String, nameResId: Int) {
        // An id with no string is recorded as its number, e.g. 42 becomes "42".
        val name = try {
            SplytApplication.get().getString(nameResId)
        } catch (e: Resources.NotFoundException) {
            nameResId.toString()
        }
        synchronized(entries) { entries.add(kind to name) }
        Log.d("Analytics", "$kind: $name")
    }
}
