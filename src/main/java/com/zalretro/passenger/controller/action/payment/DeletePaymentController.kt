/*
 * Deletes one payment method on the server behind a blocking progress dialog and relays the
 * outcome. delete shows the dialog and sends the request with a listener built for that method. On
 * either outcome that listener dismisses the dialog first and then tells the caller's listener. On
 * success it also removes the method from the stored passenger before the caller hears of it.
 */
package com.zalretro.passenger.controller.action.payment

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.payment.DeletePaymentRequest
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.model.payment.PaymentMethod

/**
 * @name DeletePaymentController
 *
 * @description Deletes a payment method with the loader shown, and hides it before the listener is told; the
 * stored passenger drops the method.
 */
class DeletePaymentController(
        context: Context?,
        private val listener: DeletePaymentRequest.Listener
) : BaseRequestController<DeletePaymentRequest, DeletePaymentRequest.ResponseData>(context) {

    fun delete(payment: PaymentMethod) {
        startRequest()
        sendRequest(DeletePaymentRequest(getContext(), DeletePaymentRequest.Parameters(payment.id), requestListener(payment)))
    }

    /**
     * A new listener is built for each call, so the success branch knows which id to filter out.
     */
    private fun requestListener(payment: PaymentMethod) = object : DeletePaymentRequest.Listener {
        override fun onSuccess(responseData: DeletePaymentRequest.ResponseData) {
            finishRequest()
            // The stored passenger drops the method, so the list redraws without it.
            val passenger = PassengerStore.passenger
            // A null list stays null, and only entries with the deleted id are dropped.
            passenger.paymentMethods = passenger.paymentMethods?.filter { it.id != payment.id }
            listener.onSuccess(responseData)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            finishRequest()
            return listener.onFailure(e)
        }
    }
}
