/*
 * Wraps one inner TextView, built from the same XML attributes, and steps through textValues on
 * each click. Setting textValues resets to the first entry without calling the position listener.
 * A click moves forward modulo the list size and then reports the new index. With an empty list
 * the text is null and clicks do nothing.
 */
package com.zalretro.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Shows one of [textValues] at a time; a tap shows the next one, wrapping round.
 */
class TapTextViewWrapper(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val textView = TextView(context, attrs)
    private var position = 0
    private var listener: ((position: Int) -> Unit)? = null

    var textValues: List<String> = emptyList()
        set(value) {
            field = value
            position = 0
            textView.text = value.firstOrNull()
        }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener {
            if (textValues.isNotEmpty()) {
                // With three values, clicks move the position 1, 2, then back to 0.
                position = (position + 1) % textValues.size
                textView.text = textValues[position]
                listener?.invoke(position)
            }
        }
    }

    fun setOnPositionChangedListener(listener: ((position: Int) -> Unit)?) {
        this.listener = listener
    }
}
