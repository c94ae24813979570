/*
 * Attaches a touch listener to the scroll view that measures downward drags starting at the top
 * and asks the callbacks to refresh past a set distance. createAnimator builds the translationY
 * slide of the callbacks' frame for screen transitions, and reset puts the scroll and the
 * translation back to zero. Both the refresh and the slides first check isEnabled, so a disabled
 * screen neither refreshes nor animates.
 */
package com.zalretro.passenger.util.shared.animatable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.support.v4.widget.NestedScrollView
import android.view.MotionEvent
import android.view.View
import com.zalretro.common.util.shared.animatable.AnimatableFrameLayout

/**
 * Slides a screen's frame in from below and out again, and reloads the screen when the passenger
 * pulls its scroll view down from the top.
 */
class ScrollViewPaddingAnimHandler(
        activity: Activity,
        private val scrollView: NestedScrollView,
        private val callbacks: Callbacks
) {

    /**
     * 120 dp in pixels, e.g. 360 px at density 3.0.
     */
    private val refreshDistance = 120 * activity.resources.displayMetrics.density
    /**
     * Raw Y of a press that began with the view scrolled to the top; null when the press began
     * further down, or after release.
     */
    private var downY: Float? = null

    init {
        scrollView.setOnTouchListener { _: View, event: MotionEvent ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> downY = if (scrollView.scrollY == 0) event.rawY else null
                MotionEvent.ACTION_UP -> {
                    val start = downY
                    // Only a downward drag counts; rawY is measured on the screen, so content
                    // scrolling during the drag does not change the distance.
                    if (start != null && event.rawY - start > refreshDistance && callbacks.isEnabled()) callbacks.onRefresh()
                    downY = null
                }
            }
            // Returning false leaves the event to the scroll view, so normal scrolling keeps
            // working.
            false
        }
    }

    /**
     * The enter or exit animation of the frame; null keeps the default transition.
     */
    fun createAnimator(enter: Boolean, nextAnim: Int): Animator? {
        // A zero nextAnim returns null too.
        if (!callbacks.isEnabled() || nextAnim == 0) return null
        // Starts or ends the frame fully below the view, e.g. a 1000 px view with a 200 px offset
        // slides over 1200 px.
        val distance = scrollView.height + callbacks.getOffset()
        val animator = if (enter) ObjectAnimator.ofFloat(callbacks.getAnimatable(), View.TRANSLATION_Y, distance, 0f)
        else ObjectAnimator.ofFloat(callbacks.getAnimatable(), View.TRANSLATION_Y, 0f, distance)
        // Only the enter slide reports onShow, and only when it ends.
        if (enter) animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = callbacks.onShow()
        })
        return animator
    }

    fun reset() {
        scrollView.scrollTo(0, 0)
        // Also brings the frame back after an exit slide, which leaves it shifted by the full
        // distance.
        callbacks.getAnimatable().translationY = 0f
    }

    /**
     * Supplied by the screen: the frame to slide, whether sliding and refresh are on, the refresh
     * and shown hooks, and extra slide distance in px.
     */
    interface Callbacks {
        fun getAnimatable(): AnimatableFrameLayout
        fun isEnabled(): Boolean
        fun onRefresh()
        fun onShow()
        fun getOffset(): Float
    }
}
