/*
 * Creates its Toolbar in code and adds it as a full-width, content-height child during
 * construction, so toolbar is usable as soon as the frame exists.
 */
package com.zalretro.common.view

import android.content.Context
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame around a [Toolbar] that a fragment hands to its host as the action bar.
 */
class SplytToolbar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val toolbar: Toolbar = Toolbar(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
