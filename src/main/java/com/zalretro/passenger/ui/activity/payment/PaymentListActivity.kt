/*
 * Hosts the payment list fragment with the intent's arguments. returnPaymentMethod closes the
 * screen with RESULT_OK and the chosen method wrapped in a PaymentListResult.
 */
package com.zalretro.passenger.ui.activity.payment

import android.os.Bundle
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.payment.PaymentListFragment

/**
 * Lists the passenger's payment methods; in select mode it returns the tapped one.
 */
class PaymentListActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    override val showBackButtonIfTopLevelScreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // Only on a fresh start, so a recreated screen keeps its restored list.
            showFragment(PaymentListFragment().apply { setData(readArguments()) })
        }
    }

    fun returnPaymentMethod(paymentMethod: PaymentMethod) {
        // The method is wrapped so the caller reads a PaymentListResult from the result intent.
        setResult(RESULT_OK, createResultIntent(PaymentListResult(paymentMethod)))
        finish()
    }

    /**
     * Flags the list fragment reads from the arguments. Each is false unless set.
     */
    class PaymentListArgs(var isSelectMode: Boolean = false, var isAddRequired: Boolean = false, var isReturnOnAdd: Boolean = false)

    class PaymentListResult(val paymentMethod: PaymentMethod?)
}
