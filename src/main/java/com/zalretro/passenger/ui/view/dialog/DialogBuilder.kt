/*
 * Collects a layout and a button label, then create builds the dialog by reflection and wires its
 * positive button. setLayout has to be called before create.
 */
package com.zalretro.passenger.ui.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.Button

/**
 * Builds a dialog of a given class from a layout, with a positive button that dismisses it.
 */
class DialogBuilder(private val activity: Activity) {

    private var layoutRes = 0
    private var positiveTextRes = 0

    fun setLayout(layoutRes: Int) {
        this.layoutRes = layoutRes
    }

    fun setPositiveText(textRes: Int) {
        positiveTextRes = textRes
    }

    /**
     * The dialog, not shown yet.
     */
    fun <T : Dialog> create(dialogClass: Class<T>): T {
        // The dialog class needs a public constructor that takes one Context, or getConstructor
        // throws.
        val dialog = dialogClass.getConstructor(Context::class.java).newInstance(activity)
        dialog.setContentView(layoutRes)
        // A layout without a view with id button1 gets no button handling; a zero label keeps the
        // layout's own button text.
        dialog.findViewById<Button>(android.R.id.button1)?.let { button ->
            if (positiveTextRes != 0) button.setText(positiveTextRes)
            button.setOnClickListener { dialog.dismiss() }
        }
        return dialog
    }
}
