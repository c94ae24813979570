/*
 * Hosts the details fragment for one payment method and passes it the intent's arguments. It
 * closes with RESULT_DELETED once the fragment reports that the method is gone.
 */
package com.zalretro.passenger.ui.activity.payment

import android.os.Bundle
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.payment.PaymentViewDetailsFragment

/**
 * Shows one payment method and lets the passenger delete it.
 */
class PaymentViewActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    override val showBackButtonIfTopLevelScreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // Only on a fresh start, so a recreated screen keeps its restored fragment.
            showFragment(PaymentViewDetailsFragment().apply { setData(readArguments()) })
        }
    }

    /**
     * Closes with [RESULT_DELETED], on which the list redraws.
     */
    fun onPaymentMethodDeleted() {
        setResult(RESULT_DELETED)
        finish()
    }

    /**
     * The method whose details are shown. It is null unless given.
     */
    class PaymentViewArgs(var paymentMethod: PaymentMethod? = null)

    companion object {
        /**
         * The result code a caller checks to learn that the shown method was deleted.
         */
        const val RESULT_DELETED = 3245
    }
}
