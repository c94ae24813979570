/*
 * Registers a global layout listener that removes itself before running the action, so the action
 * runs once, on the first layout pass after the call, even if it triggers another layout.
 */
package com.zalretro.common.util

import android.view.View
import android.view.ViewTreeObserver

/**
 * Runs code once after a view's next layout pass.
 */
object LayoutWaiter {

    fun runAfterLayout(view: View, action: () -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        })
    }
}
