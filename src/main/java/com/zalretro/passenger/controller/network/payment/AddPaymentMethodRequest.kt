/*
 * Posts a new card's number, expiry, CVC and post code and returns the created PaymentMethod. The
 * listener always gets a ResponseData, which is empty with a null paymentMethod when the reply has
 * no body.
 */
package com.zalretro.passenger.controller.network.payment

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.model.payment.PaymentMethod

/**
 * Adds a card to the passenger's payment methods. The server keeps only its brand, last four
 * digits, expiry and post code.
 */
class AddPaymentMethodRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<AddPaymentMethodRequest.Parameters, AddPaymentMethodRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "payment-methods"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    /**
     * With no listener, failures count as not handled (false).
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /** The expiry is "MM/YY". */
    class Parameters(val cardNumber: String, val expiry: String, val cvc: String, val postCode: String) {
        /**
         * Fixed to CARD for every Parameters object; callers cannot set it.
         */
        val type = PaymentMethod.PaymentType.CARD
    }

    class ResponseData {
        /**
         * Null when the reply has no body or has no payment method.
         */
        var paymentMethod: PaymentMethod? = null
    }

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
