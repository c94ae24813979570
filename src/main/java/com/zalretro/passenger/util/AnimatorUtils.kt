/*
 * ViewAnimator helpers: one sets the platform fade in and fade out animations, the other switches
 * to a child by id.
 */
package com.zalretro.passenger.util

import android.widget.ViewAnimator

object AnimatorUtils {

    enum class Animation { FADE }

    fun setAnimation(animator: ViewAnimator, animation: Animation) {
        when (animation) {
            Animation.FADE -> {
                animator.setInAnimation(animator.context, android.R.anim.fade_in)
                animator.setOutAnimation(animator.context, android.R.anim.fade_out)
            }
        }
    }

    /**
     * Shows the direct child with that id; nothing changes if there is none or it is shown.
     */
    fun showChild(animator: ViewAnimator, childId: Int) {
        // indexOfChild gives -1 for null or a view that is not a direct child, such as one found
        // deeper in the tree.
        val index = animator.indexOfChild(animator.findViewById(childId))
        if (index >= 0 && index != animator.displayedChild) animator.displayedChild = index
    }
}
