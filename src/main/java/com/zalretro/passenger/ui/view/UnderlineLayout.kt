/*
 * Wraps a layout named by an XML attribute in a container with an underline and a label, and
 * recolours both when a contained ValidationEditText reports invalid input. init inflates the
 * frame, reads the styled attributes, inserts the wrapped layout at the front of the container and
 * walks it to hook each ValidationEditText outside nested UnderlineLayouts. Each validation update
 * goes through setError, which redraws only when the error state changes, and then reaches
 * delegate. Label and error texts come from string resources, and either may be null.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.R
import com.zalretro.passenger.util.LayoutParamsFactory

/**
 * Class representing a layout with an underline which changes if its children are in error
 * state or not.
 */
class UnderlineLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var parentLayout: LinearLayout
    private lateinit var viewLine: View
    private lateinit var labelView: TextView

    /**
     * Tracks what updateLabel last drew, so repeated reports of the same state skip the redraw.
     */
    var isErrorShown: Boolean = false
        private set(value) {
            field = value
        }

    private var labelText: CharSequence? = null
    private var errorText: CharSequence? = null

    var delegate: ValidationEditText.ValidationListener? = null

    private val normalColor: Int = ViewUtils.getColor(R.color.black_12)

    private val errorColor: Int = ViewUtils.getColor(R.color.label_error)

    private var showLabel = true

    init {
        init(attrs)
    }

    //region Init

    private fun init(attrs: AttributeSet?) {
        ViewUtils.inflate(this, R.layout.layout_underline, true)

        parentLayout = findViewById<LinearLayout>(R.id.parent)!!
        viewLine = findViewById<View>(R.id.view_line)!!
        labelView = findViewById<TextView>(R.id.label)!!

        // Without attributes nothing more is set up: no wrapped layout, no label text, and
        // visibility and colours stay as inflated.
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.UnderlineLayout)
            val layoutId = ta.getResourceId(R.styleable.UnderlineLayout_layout, -1)
            val labelId = ta.getResourceId(R.styleable.UnderlineLayout_labelText, -1)
            val errorLabelId = ta.getResourceId(R.styleable.UnderlineLayout_errorLabelText, -1)
            val showLine = ta.getBoolean(R.styleable.UnderlineLayout_showLine, true)
            showLabel = ta.getBoolean(R.styleable.UnderlineLayout_showLabel, true)
            ta.recycle()

            // -1 is the default passed to getResourceId and marks an attribute that wasn't given.
            labelText = if (labelId != -1) context.getString(labelId) else null
            errorText = if (errorLabelId != -1) context.getString(errorLabelId) else null

            if (layoutId != -1) {
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(layoutId, parentLayout, false)
                var layoutParams: LinearLayout.LayoutParams

                // Keeps the width and height from the inflated root when present; otherwise both
                // fall back to LayoutParamsFactory's default size.
                if (view.layoutParams != null) {
                    layoutParams = LinearLayout.LayoutParams(view.layoutParams)
                } else {
                    layoutParams = LinearLayout.LayoutParams(LayoutParamsFactory.defaultSize(), LayoutParamsFactory.defaultSize())
                }

                layoutParams.gravity = Gravity.CENTER

                // Index 0 places the wrapped view before the children the container already has.
                parentLayout.addView(view, 0, layoutParams)

                setup(view)
            }

            ViewUtils.setVisible(labelView, showLabel)
            ViewUtils.setVisible(viewLine, showLine)
            // Draws the non-error look once; isErrorShown starts false, so a later setError(false)
            // would not redraw.
            updateLabel(false)
        }
    }

    /**
     * Depth-first walk: a ViewGroup's children are visited in order, a ValidationEditText is not
     * searched further, and a nested UnderlineLayout is skipped so its fields stay with it.
     */
    private fun setup(view: View) {
        if (view is ValidationEditText) {
            setupValidationEditText(view)
        } else if (view is UnderlineLayout) {
            // Don't implement anything for child layouts
        } else if (view is ViewGroup) {
            // Set up all child views recursively
            for (i in 0..view.childCount - 1) {
                setup(view.getChildAt(i))
            }
        }
    }

    private fun setupValidationEditText(validationEditText: ValidationEditText) {
        validationEditText.setValidationUpdateListener(object : ValidationEditText.ValidationListener {

            override fun onValidationUpdate(validationEditText: ValidationEditText, valid: Boolean) {
                // The delegate gets every update, even when the error look doesn't change.
                setError(!valid)
                delegate?.onValidationUpdate(validationEditText, valid)
            }
        })
    }

    //endregion
    //region UI

    private fun updateLabel(validationError: Boolean) {
        viewLine.setBackgroundColor(if (validationError) errorColor else normalColor)

        // With the label hidden, only the underline changes colour.
        if (showLabel) {
            labelView.text = if (validationError) errorText else labelText
            // The label switches between label_error and label_color, while the line switches
            // between black_12 and label_error.
            labelView.setTextColor(ViewUtils.getColor(if (validationError) R.color.label_error else R.color.label_color))
        }
    }

    fun setError(shown: Boolean) {
        // Equal states are ignored, so calling setError(true) twice redraws only once.
        if (isErrorShown != shown) {
            updateLabel(shown)

            isErrorShown = shown
        }
    }

    /**
     * Sets the text without touching colours or isErrorShown; the next redraw from setError
     * replaces it.
     */
    fun setTextError(text: String) {
        labelView.text = text
    }

    //endregion
}
