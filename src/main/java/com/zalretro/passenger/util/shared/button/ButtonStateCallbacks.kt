/*
 * Lets the screen that owns a ButtonStateHandler supply its context, views, labels and submit
 * action. Each method receives the handler, so one screen can serve several.
 */
package com.zalretro.passenger.util.shared.button

import android.content.Context
import android.widget.ScrollView
import android.widget.TextView

/**
 * What a [ButtonStateHandler] asks its screen for.
 */
interface ButtonStateCallbacks {

    fun getContext(handler: ButtonStateHandler): Context

    /** The button was tapped in the ACTION state: submit. */
    fun onNextClicked(handler: ButtonStateHandler)

    /** The label for a state; by default the button's own label. */
    fun getButtonText(handler: ButtonStateHandler, state: ButtonStateHandler.ButtonState): String =
            getTextView(handler).text.toString()

    /**
     * Nullable, so a screen may have no scroll view.
     */
    fun getScrollView(handler: ButtonStateHandler): ScrollView?

    fun getTextView(handler: ButtonStateHandler): TextView
}
