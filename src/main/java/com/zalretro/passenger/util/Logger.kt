/*
 * Writes to Logcat under one tag: log at debug level, the three-argument log and warn at warning
 * level, error at error level with an optional throwable.
 */
package com.zalretro.passenger.util

import android.util.Log

/**
 * The app's log, under one tag.
 */
object Logger {
    private const val TAG = "Passenger"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun log(report: Boolean, message: String, throwable: Throwable?) {
        Log.w(TAG, message, throwable)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
