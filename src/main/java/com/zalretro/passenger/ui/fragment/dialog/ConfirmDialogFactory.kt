/*
 * Builds a confirmation dialog but does not show it. Both buttons route to one callback with a
 * flag, and the caller shows and dismisses the dialog.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.zalretro.passenger.R

object ConfirmDialogFactory {

    /**
     * An unshown "are you sure?" dialog; OK answers true and Cancel false. Null without a context.
     */
    fun create(context: Context?, listener: (DialogInterface, Boolean) -> Unit): Dialog? {
        // With no context no builder can be made, so null comes back and the listener is never
        // called.
        context ?: return null
        // Cancelling with back or an outside tap calls neither button handler, so the listener
        // hears nothing.
        return AlertDialog.Builder(context)
                .setMessage(R.string.dialog_confirm_message)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> listener(dialog, true) }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> listener(dialog, false) }
                .create()
    }
}
