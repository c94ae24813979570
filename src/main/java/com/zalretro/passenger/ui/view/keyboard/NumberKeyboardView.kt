/*
 * Builds a hidden phone-style keypad of four button rows in code and reports digits and deletes to
 * one listener. Screen taps come through each button's click listener and hardware keys through
 * handleKeyAction. Both end in the same two listener calls, so a caller handles input one way.
 * showKeyboard and hideKeyboard only switch visibility, and isKeyboardShown reads it back.
 */
package com.zalretro.passenger.ui.view.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.Button
import android.widget.LinearLayout

/**
 * A 0-9 and delete keypad built in code; it starts hidden. Each key's tag is its digit, or
 * "delete".
 */
class NumberKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private var listener: OnKeypadPressListener? = null

    init {
        orientation = VERTICAL
        visibility = GONE
        // The bottom row is blank, 0, delete; the blank slot keeps 0 centred under 8.
        listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("", "0", DELETE)).forEach { keys ->
            val row = LinearLayout(context)
            // Zero width with weight 1 gives every key in a row the same width.
            keys.forEach { key -> row.addView(createKey(key), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun createKey(key: String) = Button(context).apply {
        tag = key
        // The delete key shows a symbol instead of its tag; digit keys show their tag.
        text = if (key == DELETE) "\u232B" else key
        // The blank key is disabled, so its click listener, which would parse an empty string,
        // never runs.
        isEnabled = key.isNotEmpty()
        setOnClickListener {
            if (key == DELETE) listener?.onDeletePressed() else listener?.onDigitPressed(key.toInt())
        }
    }

    val isKeyboardShown: Boolean
        get() = visibility == VISIBLE

    fun showKeyboard() {
        visibility = VISIBLE
    }

    fun hideKeyboard() {
        visibility = GONE
    }

    fun setOnKeypadPressListener(listener: OnKeypadPressListener?) {
        this.listener = listener
    }

    /** A hardware key reached the screen: a digit or delete, when pressed, counts as its key's tap. */
    fun handleKeyAction(keyCode: Int, event: KeyEvent?) {
        // Key-up events are ignored so one press counts once; a null event is handled like a
        // key-down.
        if (event?.action == KeyEvent.ACTION_UP) return
        when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> listener?.onDigitPressed(keyCode - KeyEvent.KEYCODE_0)
            KeyEvent.KEYCODE_DEL -> listener?.onDeletePressed()
        }
    }

    interface OnKeypadPressListener {
        fun onDigitPressed(digit: Int)
        fun onDeletePressed()
    }

    companion object {
        const val DELETE = "delete"
    }
}
