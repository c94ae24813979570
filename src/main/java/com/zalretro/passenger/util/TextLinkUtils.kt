/*
 * Makes a text view look and act like a link.
 */
package com.zalretro.passenger.util

import android.graphics.Paint
import android.view.View
import android.widget.TextView

object TextLinkUtils {

    /**
     * Underlines the text and makes it clickable; calling it again changes nothing but the listener.
     */
    fun setTextClickListener(textView: TextView, listener: View.OnClickListener) {
        // OR adds the underline and keeps the view's other paint flags, so a repeated call leaves
        // the flags unchanged.
        textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        textView.setOnClickListener(listener)
    }
}
