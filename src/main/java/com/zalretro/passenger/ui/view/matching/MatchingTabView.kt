/*
 * Draws a two-tab header whose bold label and bottom indicator bar follow a fractional position
 * between the tabs. The owner pushes that position through percent, which restyles the labels and
 * redraws the bar. A tap on the tab that is not selected only reports its side through listener,
 * so the selection itself moves only when percent changes.
 */
package com.zalretro.passenger.ui.view.matching

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R

class MatchingTabView : LinearLayout {
    interface OnSelectedListener {
        fun onSelected(isLeft: Boolean)
    }

    lateinit var left: TextView
    lateinit var right: TextView

    private lateinit var selected: TextView

    private val paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            color = ViewUtils.getColor(R.color.turquoise_blue)
        }
    }
    /**
     * Read on first use, normally the first draw, and kept from then on; the bar is this
     * half-width wide.
     */
    private val widthHalf by lazy(LazyThreadSafetyMode.NONE) { width / 2f }

    /**
     * 0 puts the bar under the left tab and 1 puts it under the right tab; each set restyles the
     * labels and requests a redraw.
     */
    var percent: Float = 0f
        set (value) {
            field = value
            updateSelection()
            invalidate()
        }

    var listener: OnSelectedListener? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        orientation = HORIZONTAL
        setBackgroundColor(ViewUtils.getColor(R.color.aquamarine))

        left = createTab(R.string.matching_tab_classic)
        right = createTab(R.string.matching_tab_pool)

        // Starts on the left, matching percent's initial value of 0.
        selected = left
    }

    private fun onItemClicked(view: View) {
        if (selected != view) {
            listener?.onSelected(/* isLeft= */view == left)
        }
    }

    private fun createTab(textRes: Int): TextView {
        // When a parent is given, inflate attaches the tab and returns the parent itself, so the
        // new tab is taken as the last child.
        LayoutInflater.from(context).inflate(R.layout.matching_tab, this)
        return (getChildAt(childCount - 1) as TextView).apply {
            setOnClickListener {
                onItemClicked(this)
            }

            setText(textRes)
        }
    }

    private fun updateSelection() {
        if (childCount == 2) {
            // Crossing 0.5 flips the bold label: for example 0.6 with left selected moves it to
            // right, while exactly 0.5 stays on or returns to left.
            if (percent > 0.5f && selected == left) {
                selected = right
                setStyleDefault(left)
                setStyleSelected(right)
                return
            }

            if (percent <= 0.5f && selected == right) {
                selected = left
                setStyleDefault(right)
                setStyleSelected(left)
            }
        }
    }

    private fun setStyleDefault(view: TextView) {
        view.setTypeface(null, Typeface.NORMAL)
    }

    private fun setStyleSelected(view: TextView) {
        view.setTypeface(null, Typeface.BOLD)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val y = height.toFloat()

        if (childCount == 2) {
            // For example with width 400, widthHalf is 200, and percent 0.25 draws the 4 dp bar
            // from x 50 to x 250.
            val x = widthHalf * percent
            canvas.drawRect(x, y - ViewUtils.dpToPx(4f), x + widthHalf, y, paint)
        } else {
            // Without exactly two tabs, the bar spans the full width.
            canvas.drawRect(0f, y - ViewUtils.dpToPx(4f), width.toFloat(), y, paint)
        }
    }
}
