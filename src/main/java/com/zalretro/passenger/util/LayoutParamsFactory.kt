/*
 * LinearLayout params for views built in code; linearParams defaults the width to MATCH_PARENT so
 * Kotlin callers name only height, while Java callers must pass both.
 */
package com.zalretro.passenger.util

import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Layout params for views built in code.
 */
object LayoutParamsFactory {

    fun linearParams(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int): LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(width, height)

    fun wrapParams(): LinearLayout.LayoutParams = LinearLayout.LayoutParams(defaultSize(), defaultSize())

    fun defaultSize(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
