/*
 * Lets callers pass a nullable animator: null does nothing.
 */
package com.zalretro.passenger.util

import android.widget.ViewAnimator

object ViewAnimatorUtils {

    fun showChild(animator: ViewAnimator?, childId: Int) {
        animator?.let { AnimatorUtils.showChild(it, childId) }
    }
}
