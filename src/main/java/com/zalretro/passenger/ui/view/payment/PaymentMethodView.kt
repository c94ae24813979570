/*
 * Binds a payment method to a row view; setPaymentMethod fills the row's icon and label, and the
 * companion label() builds the words so other screens can reuse them.
 */
package com.zalretro.passenger.ui.view.payment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.model.payment.PaymentMethod

/**
 * Shows a payment method in a frame: its icon and its masked number, bank or type.
 */
class PaymentMethodView(private val frame: View) {

    /**
     * Looked up on first use; null when the frame has no such view, and writes through it then do
     * nothing.
     */
    private val icon: ImageView? by lazy { frame.findViewById<ImageView>(R.id.payment_method_icon) }
    private val label: TextView? by lazy { frame.findViewById<TextView>(R.id.payment_method_label) }

    /**
     * Returns the same instance, so a call can be chained after construction.
     */
    fun bind(): PaymentMethodView = this

    fun setPaymentMethod(method: PaymentMethod?) {
        // A null method empties the label but leaves the icon as it was.
        if (method == null) {
            label?.text = ""
            return
        }
        icon?.setImageResource(method.icon)
        label?.text = PaymentMethodView.label(frame.context, method)
    }

    fun setOnSelectListener(listener: View.OnClickListener) {
        frame.setOnClickListener(listener)
    }

    companion object {
        /** The words for a method: the on-board kinds by name, else its masked number, bank or type. */
        fun label(context: Context, method: PaymentMethod): String = when (method.type) {
            // Other types fall back in order: the masked number, then the bank name when that is
            // empty, then the type's name, so a card with an empty number shows its bank.
            PaymentMethod.PaymentType.ON_BOARD_CARD -> context.getString(R.string.matching_pay_on_board_card)
            PaymentMethod.PaymentType.ON_BOARD_CASH -> context.getString(R.string.matching_pay_on_board_cash)
            else -> method.maskedCardNumber.ifEmpty { method.bankName }.ifEmpty { method.type?.name.orEmpty() }
        }
    }
}
