package com.zalretro.passenger.util

import android.content.Context
import android.text.Html
import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication

/**
 * Texts ready to display: values with their units, and markup.
 */
object StringResources {

    enum class DurationUnit { MINS }

    /** "5 min". */
    fun format(value: Int, unit: DurationUnit): String =
            SplytApplication.get().getString(R.string.unit_minutes_short, value)

    /** The text with its markup applied. */
    fun resolve(context: Context?, text: String): CharSequence = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
}
