package com.zalretro.passenger.util

import android.content.Context
import android.text.Html

/**
 * Texts ready to display.
 */
object StringResources {

    /** The text with its markup applied. */
    fun resolve(context: Context?, text: String): CharSequence = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
}
