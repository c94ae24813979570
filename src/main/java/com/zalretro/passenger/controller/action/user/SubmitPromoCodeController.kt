/*
 * Submits one promo code behind a blocking progress dialog and relays the outcome. submit shows
 * the dialog and sends the code as the request parameter. The shared listener dismisses the dialog
 * first, then passes the possibly null response data, or the failure, to the caller's listener.
 * That listener's return value decides whether the failure counts as handled.
 */
package com.zalretro.passenger.controller.action.user

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.user.SubmitPromoCodeRequest

/**
 * @name SubmitPromoCodeController
 *
 * @description Submits a promo code with the loader shown, and hides it before the listener is told.
 */
open class SubmitPromoCodeController(
        context: Context?,
        private val listener: SubmitPromoCodeRequest.Listener
) : BaseRequestController<SubmitPromoCodeRequest, SubmitPromoCodeRequest.ResponseData>(context) {

    fun submit(code: String) {
        startRequest()
        sendRequest(SubmitPromoCodeRequest(getContext(), SubmitPromoCodeRequest.Parameters(code), requestListener))
    }

    private val requestListener = object : SubmitPromoCodeRequest.Listener {
        override fun onSuccess(data: SubmitPromoCodeRequest.ResponseData?) {
            finishRequest()
            listener.onSuccess(data)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            finishRequest()
            return listener.onFailure(e)
        }
    }
}
