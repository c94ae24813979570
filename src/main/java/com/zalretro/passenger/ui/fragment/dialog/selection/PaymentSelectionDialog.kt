/*
 * Lists payment methods for picking and keeps the dialog open after a pick. show stores the
 * on-board flag and the selected id before the base class builds the rows. rows() rereads the
 * passenger's stored methods on every call, so refresh picks up a newly added one.
 */
package com.zalretro.passenger.ui.fragment.dialog.selection

import android.support.v7.app.AppCompatActivity
import com.zalretro.passenger.R
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.ui.view.payment.PaymentMethodView

/**
 * The passenger's payment methods, the on-board ones when allowed, and a row that adds a method.
 */
class PaymentSelectionDialog : SelectionDialog<PaymentMethod>() {

    private var allowPaymentOnBoard = false
    private var selectedMethodId: String? = null

    /**
     * Left open on a pick, so the caller decides when to close, for example after the add row has
     * added a method and refresh has run.
     */
    override val dismissOnPick: Boolean = false

    fun show(activity: AppCompatActivity, allowPaymentOnBoard: Boolean, selectedMethodId: String?) {
        this.allowPaymentOnBoard = allowPaymentOnBoard
        this.selectedMethodId = selectedMethodId
        show(activity.supportFragmentManager, TAG)
    }

    override fun rows(): List<Pair<PaymentMethod?, String>> {
        val methods = PassengerStore.passenger.paymentMethods.orEmpty().toMutableList()
        if (allowPaymentOnBoard) {
            methods.add(PaymentMethod(PaymentMethod.PaymentType.ON_BOARD_CARD, true))
            methods.add(PaymentMethod(PaymentMethod.PaymentType.ON_BOARD_CASH, true))
        }
        // The add row always comes last and carries null, so a null pick means "add a method".
        return methods.map<PaymentMethod, Pair<PaymentMethod?, String>> { it to PaymentMethodView.label(requireContext(), it) } + (null to getString(R.string.matching_add_payment))
    }

    override fun checkedRow(rows: List<Pair<PaymentMethod?, String>>): Int =
            rows.indexOfFirst { it.first?.id != null && it.first?.id == selectedMethodId }

    companion object {
        const val TAG = "payment_selection"
    }
}
