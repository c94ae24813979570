/*
 * Reads the status bar height from the platform's own dimension resource.
 */
package com.zalretro.passenger.util

import android.content.res.Resources

/**
 * Sizes of the system bars.
 */
object WindowInsetsHelper {

    /** The status bar height in px; 0 when the system does not say. */
    fun getTopInset(): Int {
        val resources = Resources.getSystem()
        // getIdentifier returns 0 when the name is unknown.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
