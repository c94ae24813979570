/*
 * Formats minute counts through the unit_minutes_short string and renders HTML markup with
 * Html.fromHtml in legacy mode; each unit enum holds only MINS.
 */
package com.zalretro.passenger.util

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import com.zalretro.common.util.ViewUtils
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

    enum class TimeUnit { MINS }

    fun getString(context: Context, resId: Int): String? = context.getString(resId)

    fun formatTime(value: Int, unit: TimeUnit): String = format(value, DurationUnit.MINS)

    /** "5 min" with the number and the unit in their own text sizes. */
    fun formatTimeStyled(value: Int, unit: TimeUnit, numberSizeRes: Int, unitSizeRes: Int): CharSequence {
        val text = formatTime(value, unit)
        val numberLength = value.toString().length
        // Assumes the text starts with the number: if it reads "15 min", the number size covers
        // 0..2 and the unit size covers 2..6, space included.
        return SpannableString(text).apply {
            setSpan(AbsoluteSizeSpan(ViewUtils.getDimensionPixelSize(numberSizeRes)), 0, numberLength, 0)
            setSpan(AbsoluteSizeSpan(ViewUtils.getDimensionPixelSize(unitSizeRes)), numberLength, text.length, 0)
        }
    }

    /** The text with its markup applied. */
    fun resolve(context: Context?, text: String): CharSequence = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
}
