/*
 * Fetches the passenger's promo code list behind a blocking progress dialog and relays the answer.
 * send shows the dialog and sends a request with empty parameters. The one shared listener
 * dismisses the dialog on either outcome before it passes on the result or the failure. The
 * caller's listener then decides, through its return value, whether the failure counts as handled.
 */
package com.zalretro.passenger.controller.action.promocode

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.promocode.GetPromoCodeListRequest

/**
 * @name PromoCodeListRequestSender
 *
 * @description Gets the passenger's promo codes with the loader shown, and hides it before the listener is told.
 */
class PromoCodeListRequestSender(
        context: Context?,
        private val listener: GetPromoCodeListRequest.Listener
) : BaseRequestController<GetPromoCodeListRequest, GetPromoCodeListRequest.ResponseData>(context) {

    fun send() {
        startRequest()
        sendRequest(GetPromoCodeListRequest(getContext(), GetPromoCodeListRequest.Parameters(), requestListener))
    }

    private val requestListener = object : GetPromoCodeListRequest.Listener() {
        override fun onSuccess(responseData: GetPromoCodeListRequest.ResponseData) {
            finishRequest()
            listener.onSuccess(responseData)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            finishRequest()
            return listener.onFailure(e)
        }
    }
}
