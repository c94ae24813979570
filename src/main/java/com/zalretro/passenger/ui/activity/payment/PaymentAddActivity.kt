/*
 * Hosts the add-payment fragment and updates the toolbar on each page change. The two start
 * helpers open it for a result from a fragment or from an activity, so the result goes back to
 * whichever one started it.
 */
package com.zalretro.passenger.ui.activity.payment

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.payment.PaymentMethodAddFragment

/**
 * Adds a payment method; it finishes with [RESULT_ADDED] once one was added.
 */
class PaymentAddActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    override val showBackButtonIfTopLevelScreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation the fragment is restored instead.
        if (savedInstanceState == null) showFragment(PaymentMethodAddFragment())
    }

    override fun onPageChanged() {
        // Each page of the fragment can need its own toolbar, so the toolbar is updated whenever
        // the page changes.
        updateToolbar()
    }

    companion object {
        /**
         * The result code a caller checks to learn that a method was added.
         */
        const val RESULT_ADDED = 605

        fun start(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.activity, PaymentAddActivity::class.java), requestCode)
        }

        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PaymentAddActivity::class.java), requestCode)
        }
    }
}
