package com.zalretro.common.util

import android.text.Html

/**
 * Text helpers.
 */
object TextUtils {

    /** Styled text from a string resource's markup. */
    fun formatText(text: String): CharSequence = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
}
