/*
 * A dialog fragment that turns its tag into a question and reports a single yes-or-no answer to
 * the callback given at creation. Button clicks and the dismissal that follows them all pass
 * through answer. Its flag lets only the first result through.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import com.zalretro.passenger.R

/**
 * Asks the passenger to confirm an action; the question follows the [Type] given as the tag. OK
 * answers true, cancel or dismiss false.
 */
class ConfirmDialogFragment : DialogFragment() {

    /**
     * Set only by newInstance; while it is null, answers are dropped.
     */
    private var onResult: ((confirm: Boolean) -> Unit)? = null
    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment must be shown with a Type name as its tag; any other tag makes valueOf
        // throw.
        val message = when (Type.valueOf(tag)) {
            Type.PREBOOK_CANCEL -> R.string.dialog_prebook_cancel_message
        }
        return AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> answer(true) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> answer(false) }
                .create()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // A button click also dismisses the dialog, so this runs after answer(true); the flag
        // keeps that answer and drops this false.
        answer(false)
    }

    private fun answer(confirm: Boolean) {
        if (answered) return
        answered = true
        onResult?.invoke(confirm)
    }

    enum class Type { PREBOOK_CANCEL }

    companion object {
        fun newInstance(onResult: (confirm: Boolean) -> Unit): ConfirmDialogFragment =
                ConfirmDialogFragment().also { it.onResult = onResult }
    }
}
