/*
 * A vertical layout with a styled title and one inflated body that starts collapsed. Until setItem
 * has run, expand and collapse do nothing. A tap reports a fixed duration that the caller can pass
 * back to expand or collapse. Both set it on the parent's layout transition before changing the
 * body's visibility.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.R

/**
 * One hint section: a title row and a body that expands and collapses.
 */
class HintsView(context: Context) : LinearLayout(context) {

    private val titleView = TextView(context)
    /**
     * Null until setItem.
     */
    private var bodyView: View? = null

    /**
     * False before setItem.
     */
    val isExpanded: Boolean
        get() = bodyView?.visibility == View.VISIBLE

    init {
        orientation = VERTICAL
        titleView.setTextAppearance(context, R.style.textview_hint_title)
        titleView.setBackgroundResource(R.color.hint_title_background)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setItem(item: HintItem) {
        titleView.setText(item.titleRes)
        // A second setItem replaces the old body rather than stacking another.
        bodyView?.let { removeView(it) }
        bodyView = LayoutInflater.from(context).inflate(item.layoutRes, this, false).also {
            // Each new body starts collapsed.
            it.visibility = View.GONE
            addView(it)
        }
    }

    fun expand(durationMs: Int = 0) {
        (parent as? ViewGroup)?.layoutTransition?.setDuration(durationMs.toLong())
        bodyView?.visibility = View.VISIBLE
    }

    fun collapse(durationMs: Int) {
        (parent as? ViewGroup)?.layoutTransition?.setDuration(durationMs.toLong())
        bodyView?.visibility = View.GONE
    }

    /**
     * A tap on the title calls the listener with the animation duration in ms.
     */
    fun setOnClickListener(listener: (Int) -> Unit) {
        titleView.setOnClickListener { listener(ANIMATION_DURATION_MS) }
    }

    class HintItem(val titleRes: Int, val layoutRes: Int, val type: HintType)

    enum class HintType { FARE, HINTS }

    companion object {
        private const val ANIMATION_DURATION_MS = 300
    }
}
