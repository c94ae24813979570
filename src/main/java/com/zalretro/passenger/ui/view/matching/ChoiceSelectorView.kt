/*
 * Shows one choice as a 24dp icon, a label filling the remaining width and a drop-down arrow.
 * setSelectable switches the arrow and clickability together.
 */
package com.zalretro.passenger.ui.view.matching

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R

/**
 * One choice of a matching card (the car or the pricing): its icon and name, and a drop-down arrow
 * while another choice may be picked.
 */
class ChoiceSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val icon = ImageView(context)
    private val text = TextView(context).apply { id = R.id.choice_selector_text }
    private val arrow = ImageView(context).apply { setImageResource(R.drawable.icon_selector_arrow) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Width and height are passed directly to addView, both 24dp in pixels.
        addView(icon, ViewUtils.dpToPx(24), ViewUtils.dpToPx(24))
        // Zero width with weight 1 lets the label take all the space left by the icon and arrow,
        // which keeps the arrow at the end.
        addView(text, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = ViewUtils.dpToPx(8) })
        addView(arrow)
    }

    fun setChoiceText(text: String?, @DrawableRes iconRes: Int) {
        this.text.text = text
        icon.setImageResource(iconRes)
    }

    /**
     * Resolves the string and delegates, so both setters update the label and the icon together.
     */
    fun setChoiceRes(@StringRes titleRes: Int, @DrawableRes iconRes: Int) = setChoiceText(context.getString(titleRes), iconRes)

    fun setSelectable(selectable: Boolean) {
        ViewUtils.setVisible(arrow, selectable)
        // The arrow and clickability come from the same flag, so they always agree.
        isClickable = selectable
    }
}
