/*
 * Declares only the listener through which a picked payment method is handed back for display.
 */
package com.zalretro.passenger.ui.fragment.dialog

import com.zalretro.passenger.model.payment.PaymentMethod

/**
 * The picking of a payment method.
 */
abstract class PaymentMethodDialog {
    /** Told the picked method once it is applied. */
    interface Listener {
        fun bindSelector(method: PaymentMethod)
    }
}
