/*
 * Removes one payment method by id with a DELETE. The reply has no fields, so the listener's
 * onSuccess only signals that the server accepted it.
 */
package com.zalretro.passenger.controller.network.payment

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Deletes one of the passenger's payment methods.
 */
class DeletePaymentRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<DeletePaymentRequest.Parameters, DeletePaymentRequest.ResponseData>(context, parameters) {

    override val method = "DELETE"
    /**
     * The id is the last path segment, so "pm1" gives payment-methods/pm1.
     */
    override val path = "payment-methods/${parameters.paymentMethodId}"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    /**
     * With no listener, failures fall back to false.
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val paymentMethodId: String?)

    class ResponseData

    interface Listener {
        fun onSuccess(responseData: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
