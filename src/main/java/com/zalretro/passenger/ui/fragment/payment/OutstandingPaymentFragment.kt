/*
 * Shows one outstanding payment (its amount in its own currency and its place among the
 * outstanding items) and lets the user pick a payment method to retry it with. onCreate reads the
 * arguments, which carry the amount, position and count, and updateDisplay formats them into the
 * text views. Tapping select starts PaymentListActivity in select mode for a result.
 * onActivityResult stores the chosen method, flips the view to show it and slides the confirm
 * button into place. Confirming passes the outstanding amount and the chosen method to the host
 * PaymentOutstandingActivity and logs an analytics event.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.model.data.PaymentAmount
import com.zalretro.passenger.data.store.CurrencyRegistryHolder
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity
import com.zalretro.passenger.ui.activity.payment.PaymentOutstandingActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.payment.PaymentMethodView
import com.zalretro.passenger.util.AmountFormatter
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.ViewAnimatorUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class OutstandingPaymentFragment : BaseFragment() {

    private var args: OutstandingPaymentArgs? = null

    /**
     * Null until a method comes back from the payment list; it decides which flipper child shows
     * and whether the confirm button is pushed out of view.
     */
    private var selectedPaymentMethod: PaymentMethod? = null

    private var amountText: TextView? = null
    private var positionText: TextView? = null
    private var selectMethodButton: View? = null
    private var confirmButton: View? = null
    private var viewFlipper: ViewFlipper? = null

    private var paymentView: PaymentMethodView? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_outstanding_payment
    }


    override fun getTitle(): String {
        return getString(R.string.payment_outstanding_title) ?: ""
    }

    override fun allowsBack(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to default arguments when none were passed
        val fallback = OutstandingPaymentArgs::class.java.newInstance()
        var data: Any? = ArgumentReader.read(arguments) ?: fallback

        if (data == null) {
            Logger.log("Data was null")
            onDataMissing()
            data = OutstandingPaymentArgs::class.java.newInstance()
        }
        args = data as OutstandingPaymentArgs

        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so each return to this screen is counted as a new screen view.
        AnalyticsTracker.trackScreen(R.string.anl_screen_outstanding_payment)
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        amountText = findView(R.id.text_value)
        positionText = findView(R.id.text_position)
        selectMethodButton = rootView.findViewById<View>(R.id.button_select_payment_method)
        confirmButton = rootView.findViewById<View>(R.id.button_confirm)
        viewFlipper = rootView.findViewById<View>(R.id.view_flipper) as? ViewFlipper

        // The non-null assertion means the layout must contain payment_frame, or view creation
        // fails with a NullPointerException.
        val frame = rootView.findViewById<View>(R.id.payment_frame)!!
        paymentView = PaymentMethodView(frame).bind()

        // Listeners are attached only when the arguments hold a payment, so without one the select
        // and confirm buttons do nothing.
        if (args?.payment != null) {
            paymentView?.setOnSelectListener(selectListener)
            confirmButton?.setOnClickListener(confirmListener)
            selectMethodButton?.setOnClickListener(selectListener)
        }

        // Picks the flipper child from the current selection; with nothing selected yet, the
        // select layout is shown.
        updatePaymentView()
    }

    override fun onReset() {
        // Positions the button without animation: pushed down by its height while no method is
        // chosen, otherwise at zero.
        updateConfirmButton(false)

        super.onReset()
    }

    override fun updateDisplay() {
        super.updateDisplay()

        if (args != null && args!!.payment != null) {
            val amount = args!!.payment!!
            val currency = CurrencyRegistryHolder.get().getCurrencyWithCode(amount.currencyCode)
            amountText?.text = AmountFormatter.format(amount.amount, currency)
            // Renders as position over count, for example position 2 and count 5 give "2/5".
            positionText?.text = String.format("%d/%d", args!!.position, args!!.count)
        }
    }

    private fun updatePaymentView() {
        // With no method chosen the flipper shows the selection prompt; once one is chosen it
        // shows the box that holds paymentView.
        val childId = if (selectedPaymentMethod == null) R.id.layout_outstanding_payment_select else R.id.payment_frame_box
        ViewAnimatorUtils.showChild(viewFlipper, childId)
        paymentView?.setPaymentMethod(selectedPaymentMethod)
    }

    private fun updateConfirmButton(animated: Boolean) {
        setConfirmButtonPosition(selectedPaymentMethod == null, animated)
    }

    // Shifts the confirm button down by its own height while hidden
    private fun setConfirmButtonPosition(hidden: Boolean, animated: Boolean) {
        // Hidden means translated down by the button's own height, for example 120 px gives
        // translationY 120; a missing button gives 0.
        val pos = if (hidden) confirmButton?.height ?: 0 else 0
        // Already at the target offset, so nothing is animated or set.
        if (confirmButton?.translationY == pos.toFloat()) {

        } else if (animated) {
            runWhenReady {
                // Waits 100 ms after runWhenReady, then slides the button to the target offset
                // over 550 ms.
                rootView.postDelayed({
                    confirmButton?.animate()
                            ?.setDuration(550)
                            ?.translationY(pos.toFloat())
                            ?.start()
                }, 100)
            }
        } else {
            confirmButton?.translationY = pos.toFloat()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results tagged with the shared request code 505 from selectListener are handled;
        // other codes are ignored here.
        if (requestCode == OutstandingPaymentFragment.requestCode) {
            val result = ArgumentReader.read(data) as PaymentListActivity.PaymentListResult?

            if (result != null && result.paymentMethod != null) {
                // A missing result or a result without a method leaves the current selection and
                // view unchanged.
                onPaymentSelected(result.paymentMethod!!)
            }
        }
    }

    private fun onPaymentSelected(paymentMethod: PaymentMethod) {
        selectedPaymentMethod = paymentMethod
        updatePaymentView()
        // Animated, so the confirm button slides up into view after the first selection.
        updateConfirmButton(true)
    }

    /**
     * Opens the payment list in select mode; the chosen method returns through onActivityResult
     * under requestCode.
     */
    private val selectListener = View.OnClickListener {
        val listArgs = PaymentListActivity.PaymentListArgs()
        listArgs.isSelectMode = true
        val intent = createIntent(activity, PaymentListActivity::class.java, listArgs)
        startActivityForResult(intent, OutstandingPaymentFragment.requestCode)
    }

    private val confirmListener = View.OnClickListener {
        (activity as? PaymentOutstandingActivity)?.retryPayment(args?.payment, selectedPaymentMethod)

        AnalyticsTracker.trackEvent(R.string.anl_event_retry_payment)
    }

    /**
     * Carries the amount to settle plus its position and count, which are shown as
     * "position/count"; all fields default to null or 0.
     */
    class OutstandingPaymentArgs {

        var payment: PaymentAmount? = null

        var count: Int = 0

        var position: Int = 0

    }

    companion object {

        /**
         * Kept in the companion object, so every instance uses the same code, 505.
         */
        private var requestCode = 505
    }

}
