/*
 * Shows one stored payment method's masked number, expiry and card-type images, and lets the user
 * delete it from an options menu. Arguments are read into data in onCreate before anything else
 * uses them, and bindViews then fills the views from data.paymentMethod. A delete goes through a
 * confirm dialog, then DeletePaymentController with deleteListener, whose result decides whether
 * the host PaymentViewActivity is told through onPaymentMethodDeleted.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.util.ArgumentReader
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.action.payment.DeletePaymentController
import com.zalretro.passenger.controller.network.payment.DeletePaymentRequest
import com.zalretro.passenger.data.error.ErrorCode
import com.zalretro.passenger.data.error.ErrorUtils
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.model.payment.PaymentMethod.PaymentType
import com.zalretro.passenger.ui.activity.payment.PaymentViewActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.dialog.ConfirmDialogFactory
import com.zalretro.passenger.util.DrawableLoader
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class PaymentViewDetailsFragment : BaseFragment() {

    private lateinit var data: PaymentViewActivity.PaymentViewArgs

    private lateinit var cardNumber: TextView
    private lateinit var textExpiry: TextView
    private lateinit var cardTypeIcon: ImageView
    private lateinit var cardTypeLogo: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // data must be set before super.onCreate and before getTitle or bindViews read it; when
        // the arguments give nothing, a new PaymentViewArgs from its no-argument constructor is
        // used, and the later paymentMethod null checks cover that case.
        data = ArgumentReader.read(arguments) ?: PaymentViewActivity.PaymentViewArgs::class.java.newInstance()
        if (data == null) {
            Logger.warn("Data was null")
            closeFragment()
            data = PaymentViewActivity.PaymentViewArgs::class.java.newInstance()
        }

        super.onCreate(savedInstanceState)
        // Without this call the options menu is not created, so menu_delete_card would never be
        // inflated.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen(R.string.anl_screen_view_payment_method)
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        // The !! makes a view that is missing from fragment_payment_view_details fail at bind time
        // rather than later in bindCardDetails.
        cardNumber = rootView.findViewById<TextView>(R.id.text_card_number)!!
        textExpiry = rootView.findViewById<TextView>(R.id.text_expiry)!!
        cardTypeIcon = rootView.findViewById<ImageView>(R.id.image_card_type)!!
        cardTypeLogo = rootView.findViewById<ImageView>(R.id.card_type_logo)!!

        bindCardDetails()
    }

    private fun bindCardDetails() {
        // With no payment method, all four views keep whatever the layout gives them.
        data.paymentMethod?.let { card ->
            cardNumber.text = card.fullMaskedCardNumber
            textExpiry.text = card.expiryString
            cardTypeIcon.setImageDrawable(DrawableLoader.loadDrawable(card.cardType.iconResourceId))

            val logoResId = card.cardType.logoLargeId
            // A logoLargeId of -1 is treated as no large logo, and the logo view is then left
            // untouched.
            if (logoResId != -1) {
                cardTypeLogo.setImageDrawable(DrawableLoader.loadDrawable(logoResId))
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_payment_view_details
    }

    override fun getTitle(): String {
        // IBAN methods get the generic title; any other type, or no method at all, gets
        // payment_view_title.
        return getString(getTitleResId(data.paymentMethod))
    }

    override fun hasOptionsMenu(): Boolean {
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_delete_card, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Only the delete item is acted on here; super still runs for every item, including
        // delete.
        if (id == R.id.menu_delete) {
            confirmDelete()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun getTitleResId(method: PaymentMethod?): Int {
        return when (method?.type) {
            PaymentType.IBAN -> {
                R.string.payment_view_title_generic
            }

            else -> {
                R.string.payment_view_title
            }
        }
    }

    private fun closeHost() {
        (activity as? PaymentViewActivity)?.onPaymentMethodDeleted()
    }

    private fun confirmDelete() {
        // create may return null, in which case no dialog shows and nothing is deleted; only a
        // positive answer starts the request.
        ConfirmDialogFactory.create(activity) { _, positive ->
                            if (positive) {
                                deleteCurrentPayment()
                            }
                        }
                ?.show()
    }

    private val deleteListener: DeletePaymentRequest.Listener = object : DeletePaymentRequest.Listener {
        override fun onSuccess(responseData: DeletePaymentRequest.ResponseData) {
            closeHost()
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // A failure carrying PAYMENT_METHOD_USED_IN_FUTURE_RIDE keeps the details screen open;
            // any other failure closes the host, just as success does.
            if (!ErrorUtils.containsError(e, ErrorCode.PAYMENT_METHOD_USED_IN_FUTURE_RIDE)) {
                closeHost()
            }

            // The return value comes from the listener interface's default onFailure.
            return super.onFailure(e)
        }
    }

    private fun deleteCurrentPayment() {
        val payment = data.paymentMethod
        // Without a payment method, choosing delete and confirming does nothing.
        if (payment != null) {
            val activity: Activity = activity
            DeletePaymentController(activity, deleteListener).delete(payment)
        }
    }
}
