/*
 * Same shape as ResendCodeSender, for a call instead of an SMS. startRequest runs before sending,
 * and requestListener calls finishRequest on success and on failure before the caller's listener
 * runs.
 */
package com.zalretro.passenger.controller.sender.phone

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.phone.ResendCodeViaCallRequest
import com.zalretro.passenger.data.model.PhoneNumber

/**
 * @name ResendCodeViaCallSender
 *
 * @description Asks for a call with a new code with the loader shown, and hides it before the listener is told.
 */
class ResendCodeViaCallSender(
        context: Context?,
        private val listener: ResendCodeViaCallRequest.Listener
) : BaseRequestController<ResendCodeViaCallRequest, ResendCodeViaCallRequest.ResponseData>(context) {

    /**
     * The phone number may be null; it is passed into the parameters unchanged.
     */
    fun send(phoneNumber: PhoneNumber?) {
        startRequest()
        sendRequest(ResendCodeViaCallRequest(getContext(), ResendCodeViaCallRequest.Parameters(phoneNumber), requestListener))
    }

    private val requestListener = object : ResendCodeViaCallRequest.Listener {
        override fun onSuccess(data: ResendCodeViaCallRequest.ResponseData) {
            finishRequest()
            listener.onSuccess(data)
        }

        override fun onFailure(exception: NetworkException): Boolean {
            // finishRequest runs before the caller's listener, so whatever the listener does
            // happens after the request is closed.
            finishRequest()
            return listener.onFailure(exception)
        }
    }
}
