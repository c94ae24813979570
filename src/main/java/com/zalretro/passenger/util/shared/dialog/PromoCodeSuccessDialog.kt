/*
 * Shows the promo-code-added layout as a cancelable dialog whose standard button1 dismisses it.
 */
package com.zalretro.passenger.util.shared.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.zalretro.passenger.R

/**
 * Tells that a promo code was added; its OK button dismisses it.
 */
class PromoCodeSuccessDialog(context: Context) : AppDialog(context) {

    init {
        setContentView(R.layout.dialog_promocode_added)
        setCancelable(true)
        // If the layout lacks button1, no listener is set and the back key still cancels.
        findViewById<View>(android.R.id.button1)?.setOnClickListener { dismiss() }
    }

    /**
     * Replaces any dismiss listener set before.
     */
    fun onDismiss(listener: DialogInterface.OnDismissListener) {
        setOnDismissListener(listener)
    }
}
