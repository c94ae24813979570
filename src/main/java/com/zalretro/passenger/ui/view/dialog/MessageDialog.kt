/*
 * Builds a platform AlertDialog with a message resource and an OK button; setMessage must be
 * called before build.
 */
package com.zalretro.passenger.ui.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

/**
 * A message with an OK button.
 */
class MessageDialog(private val activity: Activity) {

    private var messageRes = 0

    fun setMessage(messageRes: Int) {
        this.messageRes = messageRes
    }

    /**
     * The OK button has no listener; AlertDialog closes itself when the button is pressed.
     */
    fun build(): Dialog = AlertDialog.Builder(activity)
            .setMessage(messageRes)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
