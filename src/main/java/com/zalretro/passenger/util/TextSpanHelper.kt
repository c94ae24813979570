/*
 * Styles one substring of a text view by copying its current text into a SpannableString, putting
 * the span on it and setting it back; setTextColour resolves a colour resource and hands setSpan a
 * ForegroundColorSpan.
 */
package com.zalretro.passenger.util

import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Styles a part of a text view's text.
 */
object TextSpanHelper {

    /**
     * Applies the span to the first [text] in the view's text; without it, the text becomes the whole content.
     */
    fun setSpan(textView: TextView, span: Any, text: String) {
        // Only the first occurrence is styled.
        var start = textView.text.indexOf(text)
        if (start < 0) {
            textView.text = text
            start = 0
        }
        // The copy keeps spans already on the text, so styles from earlier calls stay.
        val spannable = SpannableString(textView.text)
        // Exclusive on both ends, so text later inserted at either edge is not styled.
        spannable.setSpan(span, start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannable
    }

    fun setTextColour(textView: TextView, colorResId: Int, text: String) {
        setSpan(textView, ForegroundColorSpan(ContextCompat.getColor(textView.context, colorResId)), text)
    }
}
