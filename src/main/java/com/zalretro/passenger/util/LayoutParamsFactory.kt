package com.zalretro.passenger.util

import android.view.ViewGroup
import android.widget.LinearLayout

object LayoutParamsFactory {

    fun linearParams(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int): LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(width, height)

    fun wrapParams(): LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /** The size of a view whose inflated layout gave no params. */
    fun defaultSize(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
