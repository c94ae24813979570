/*
 * Keeps the entered code in one StringBuilder and redraws six equal-width boxes after every
 * change. keyboardListener, the text property and clear() all edit that buffer, and only a key
 * press that fills the sixth box notifies the delegate.
 */
package com.zalretro.passenger.ui.view.registration

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.ui.view.keyboard.NumberKeyboardView

/**
 * Six digit boxes filled from the number keypad; the delegate hears when the code is complete.
 */
class PinCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val boxes = List(CODE_LENGTH) { TextView(context) }
    private val digits = StringBuilder()
    private var delegate: Delegate? = null

    init {
        gravity = Gravity.CENTER
        boxes.forEach { box ->
            box.gravity = Gravity.CENTER
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            box.setBackgroundColor(Color.LTGRAY)
            // Zero width with weight 1 splits the row equally among the boxes; the margins are in
            // pixels.
            addView(box, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(4, 4, 4, 4) })
        }
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /** The digits entered; null clears them. */
    var text: String?
        get() = digits.toString()
        set(value) {
            digits.setLength(0)
            // Keeps at most six digits and drops other characters: "12-34 5678" becomes "123456".
            // The delegate is not called.
            digits.append(value.orEmpty().filter { it.isDigit() }.take(CODE_LENGTH))
            showDigits()
        }

    val keyboardListener = object : NumberKeyboardView.OnKeypadPressListener {
        override fun onDigitPressed(digit: Int) {
            // Presses on a full code are ignored, so onComplete fires once each time the code
            // fills.
            if (digits.length >= CODE_LENGTH) return
            digits.append(digit)
            showDigits()
            if (digits.length == CODE_LENGTH) delegate?.onComplete()
        }

        override fun onDeletePressed() {
            // On an empty code this only redraws.
            if (digits.isNotEmpty()) digits.setLength(digits.length - 1)
            showDigits()
        }
    }

    fun clear() {
        text = null
    }

    private fun showDigits() {
        // Box i shows the i-th digit, or nothing past the code's length.
        boxes.forEachIndexed { i, box -> box.text = digits.getOrNull(i)?.toString() ?: "" }
    }

    interface Delegate {
        fun onComplete()
    }

    companion object {
        private const val CODE_LENGTH = 6
    }
}
