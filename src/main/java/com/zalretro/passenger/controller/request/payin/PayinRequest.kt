/*
 * Wraps GetPayinRequest in two modes. execute loads the payin and hands the caller's listener
 * straight to the request. pay calls startRequest and goes through payListener, which calls
 * finishRequest before passing the result on, and returns the caller's onFailure answer unchanged.
 */
package com.zalretro.passenger.controller.request.payin

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.payin.GetPayinRequest

/**
 * @name PayinRequest
 *
 * @description Loads a journey's payin in the background, or charges it to a payment method with the
 * loader shown.
 */
class PayinRequest(
        context: Context?,
        private val listener: GetPayinRequest.Listener
) : BaseRequestController<GetPayinRequest, GetPayinRequest.ResponseData>(context) {

    fun execute(journeyId: String) {
        // The request gets the caller's own listener, so no startRequest or finishRequest happens
        // on this path.
        sendRequest(GetPayinRequest(getContext(), GetPayinRequest.Parameters(journeyId), listener))
    }

    fun pay(journeyId: String, paymentMethodId: String) {
        // Each startRequest here is matched by exactly one finishRequest in payListener, on
        // success or on failure.
        startRequest()
        sendRequest(GetPayinRequest(getContext(), GetPayinRequest.Parameters(journeyId, paymentMethodId), payListener))
    }

    private val payListener = object : GetPayinRequest.Listener {
        override fun onSuccess(responseData: GetPayinRequest.ResponseData?) {
            finishRequest()
            listener.onSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            finishRequest()
            return listener.onFailure(exception)
        }
    }
}
