/*
 * Holds one @Volatile flag, so a write through setForeground from any thread is seen on other
 * threads.
 */
package com.zalretro.passenger.util

/**
 * Whether a screen of the app is in the foreground.
 */
object ForegroundState {
    @Volatile
    private var foreground = false

    fun setForeground(foreground: Boolean) {
        this.foreground = foreground
    }
}
