/*
 * Wires a form's button through its callbacks: bind labels it for the ACTION state and routes taps
 * to onNextClicked.
 */
package com.zalretro.passenger.util.shared.button

/**
 * Drives a form's action button: its label and its clicks. Built before the views exist, so only
 * [bind] reads them.
 */
class ButtonStateHandler(private val callbacks: ButtonStateCallbacks) {

    /**
     * ACTION is the only state.
     */
    enum class ButtonState { ACTION }

    /**
     * Sets the button's label and makes a tap submit.
     */
    fun bind() {
        val button = callbacks.getTextView(this)
        button.text = callbacks.getButtonText(this, ButtonState.ACTION)
        button.setOnClickListener { callbacks.onNextClicked(this) }
    }
}
