// Stand-in for the Crashlytics crash reporter: every report goes to logcat.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.w(TAG, "non-fatal", throwable)
    }

    @JvmStatic
    fun log(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
    }

    @JvmStatic
    fun setString(key: String, value: String) {
        // Logged only; Crashlytics attaches custom keys to crash reports.
        Log.d(TAG, "$key=$value")
    }
}
