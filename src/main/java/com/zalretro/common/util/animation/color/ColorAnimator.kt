/*
 * A ValueAnimator whose update listener paints every non-null view's background with the current
 * colour int. setColorResources resolves both colours through the first view's context and
 * installs an ArgbEvaluator, which blends channel by channel instead of interpolating the raw
 * ints. With no views it sets nothing.
 */
package com.zalretro.common.util.animation.color

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.support.v4.content.ContextCompat
import android.view.View

/**
 * Animates the background colour of the given views; null views are skipped.
 */
class ColorAnimator(vararg views: View?) : ValueAnimator() {

    private val views = views.filterNotNull()

    init {
        addUpdateListener { animator -> this.views.forEach { it.setBackgroundColor(animator.animatedValue as Int) } }
    }

    fun setColorResources(startColorRes: Int, endColorRes: Int) {
        val context = views.firstOrNull()?.context ?: return
        setIntValues(ContextCompat.getColor(context, startColorRes), ContextCompat.getColor(context, endColorRes))
        setEvaluator(ArgbEvaluator())
    }
}
