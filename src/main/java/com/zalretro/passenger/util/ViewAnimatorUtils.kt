package com.zalretro.passenger.util

import android.widget.ViewAnimator

object ViewAnimatorUtils {

    /** Shows the direct child with the id; an unknown id changes nothing. */
    fun showChild(animator: ViewAnimator?, childId: Int) {
        animator ?: return
        val index = (0 until animator.childCount).firstOrNull { animator.getChildAt(it).id == childId } ?: return
        if (animator.displayedChild != index) animator.displayedChild = index
    }
}
