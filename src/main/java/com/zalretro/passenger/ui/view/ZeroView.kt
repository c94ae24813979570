/*
 * Lays out an empty-state screen in a centred vertical column: a 160dp image, then title,
 * description and action text, each 16dp below the one before, inside 32dp padding. The child
 * views are created as property initializers, which run before the init block, so they exist when
 * init adds them. setup fills all four parts in one call, while setImage, setTitle and
 * setButtonTitle each change one part. The action text stays hidden until a non-zero resource is
 * given.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.R

/**
 * An empty-state screen built in code: an illustration, a title, a description and an optional
 * action label. A click anywhere goes to the listener set with setOnClickListener.
 */
class ZeroView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView = ImageView(context).apply { id = R.id.zero_image }
    private val titleView = text(R.id.zero_title, 22f, R.color.zero_title)
    private val descriptionView = text(R.id.zero_description, 16f, R.color.zero_description)
    /**
     * Starts hidden, so a screen set up without an action shows only the image, title and
     * description.
     */
    private val actionView = text(R.id.zero_action, 16f, R.color.styleColourPrimary).apply { visibility = View.GONE }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = dp(32)
        setPadding(padding, padding, padding, padding)
        addView(imageView, LayoutParams(dp(160), dp(160)))
        // Adds the texts in this order below the image, each with its own 16dp top margin.
        listOf(titleView, descriptionView, actionView).forEach {
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(16) })
        }
    }

    /**
     * Shows the image, title and description; an [actionRes] of 0 hides the action label.
     */
    fun setup(imageRes: Int, titleRes: Int, descriptionRes: Int, actionRes: Int = 0) {
        setImage(imageRes)
        setTitle(titleRes)
        descriptionView.setText(descriptionRes)
        // A zero resource hides the action again, so reusing the view for a screen without an
        // action does not leave an earlier label visible.
        if (actionRes != 0) setButtonTitle(actionRes) else actionView.visibility = View.GONE
    }

    fun setImage(imageRes: Int) = imageView.setImageResource(imageRes)

    fun setTitle(titleRes: Int) = titleView.setText(titleRes)

    /**
     * Shows the action label with the given text.
     */
    fun setButtonTitle(titleRes: Int) {
        actionView.setText(titleRes)
        actionView.visibility = View.VISIBLE
    }

    private fun text(viewId: Int, sizeSp: Float, colorRes: Int) = TextView(context).apply {
        id = viewId
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result: at density 1.5, 32dp
     * gives 48px; at 1.33, 16dp gives 21.28, stored as 21.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
