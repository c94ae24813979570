/*
 * Settles one outstanding journey payment with two requests. onCreate reads the OutstandingArgs
 * and loads the payin; its listener shows the payment fragment with the journey id, amount,
 * currency and position among outstanding payments. The fragment calls retryPayment with a chosen
 * method. Success closes the screen with RESULT_OK. Failure flips to the failure page, shows the
 * error message and wires the pick-again button to the payment frame.
 */
package com.zalretro.passenger.ui.activity.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.zalretro.common.util.ArgumentReader
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.payin.GetPayinRequest
import com.zalretro.passenger.controller.request.payin.PayinRequest
import com.zalretro.passenger.model.data.PaymentAmount
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.payment.OutstandingPaymentFragment
import com.zalretro.passenger.util.ViewAnimatorUtils

/**
 * Loads the amount owed for a journey and has the passenger settle it with a payment method. A
 * declined method shows the failure page, from which the passenger picks another.
 */
class PaymentOutstandingActivity : FragmentHost() {

    /**
     * Set in onCreate before the load starts, because loadListener reads it.
     */
    private lateinit var args: OutstandingArgs

    override val hasToolbar: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without OutstandingArgs it uses a blank journey id as item 1 of 1.
        args = readArguments() as? OutstandingArgs ?: OutstandingArgs("", 1, 1)
        PayinRequest(this, loadListener).execute(args.journeyId)
    }

    fun retryPayment(payment: PaymentAmount?, method: PaymentMethod?) {
        // Both the journey id and the method id are needed; if either is missing, no request is
        // sent.
        val journeyId = payment?.journeyId ?: return
        val methodId = method?.id ?: return
        PayinRequest(this, payListener).pay(journeyId, methodId)
    }

    /**
     * Property initializers run when the object is constructed, so both listeners exist before
     * onCreate uses them.
     */
    private val loadListener = object : GetPayinRequest.Listener {
        override fun onSuccess(responseData: GetPayinRequest.ResponseData?) {
            // If the response has no payin, the screen stays without a fragment.
            val payin = responseData?.payin ?: return
            val fragmentArgs = OutstandingPaymentFragment.OutstandingPaymentArgs()
            // A missing amount becomes 0. The journey id comes from the args, not from the payin.
            fragmentArgs.payment = PaymentAmount(args.journeyId, payin.amount ?: 0, payin.currencyCode)
            fragmentArgs.position = args.position
            fragmentArgs.count = args.count
            showFragment(OutstandingPaymentFragment().apply { setData(fragmentArgs) })
        }
    }

    private val payListener = object : GetPayinRequest.Listener {
        override fun onSuccess(responseData: GetPayinRequest.ResponseData?) {
            setResult(RESULT_OK)
            finish()
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            findViewById<TextView>(R.id.text_payment_failed)?.text = exception?.message
            ViewAnimatorUtils.showChild(findViewById<ViewFlipper>(R.id.view_flipper), R.id.layout_outstanding_payment_failed)
            // Picking again goes through the payment frame, which opens the list in select mode.
            findViewById<View>(R.id.button_pick_again)?.setOnClickListener { findViewById<View>(R.id.payment_frame)?.performClick() }
            return true
        }
    }

    /**
     * The journey whose payin is owed, and its place among the outstanding ones (from 1).
     */
    class OutstandingArgs(val journeyId: String, val position: Int, val count: Int)

    companion object {
        fun start(context: Context, journeyId: String, position: Int, count: Int) {
            context.startActivity(Intent(context, PaymentOutstandingActivity::class.java)
                    .also { ArgumentReader.putArguments(it, OutstandingArgs(journeyId, position, count)) })
        }
    }
}
