/*
 * A one-label row for a country; it is clickable so a click listener set on it fires, and
 * setCountry replaces the text each time.
 */
package com.zalretro.passenger.ui.view.registration

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.data.model.Country

/**
 * Shows the picked country's flag and name; a tap opens the picker.
 */
class CountryPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val label = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        addView(label)
    }

    fun setCountry(country: Country) {
        // A null name leaves just the flag and a trailing space.
        label.text = "${country.flag} ${country.name.orEmpty()}"
    }
}
