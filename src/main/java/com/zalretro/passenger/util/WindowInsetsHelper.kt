package com.zalretro.passenger.util

import android.content.res.Resources

object WindowInsetsHelper {

    /** The status bar height in px, or 0. */
    fun getTopInset(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id != 0) resources.getDimensionPixelSize(id) else 0
    }
}
