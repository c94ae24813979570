/*
 * Sends a ResendCodeRequest for a phone number after startRequest. requestListener calls
 * finishRequest on both outcomes before passing the result to the caller's listener, and returns
 * that listener's onFailure answer as is.
 */
package com.zalretro.passenger.controller.sender.phone

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.phone.ResendCodeRequest
import com.zalretro.passenger.data.model.PhoneNumber

/**
 * @name ResendCodeSender
 *
 * @description Asks for a new SMS code with the loader shown, and hides it before the listener is told.
 */
class ResendCodeSender(
        context: Context?,
        private val listener: ResendCodeRequest.Listener
) : BaseRequestController<ResendCodeRequest, ResendCodeRequest.ResponseData>(context) {

    fun send(phoneNumber: PhoneNumber) {
        startRequest()
        sendRequest(ResendCodeRequest(getContext(), ResendCodeRequest.Parameters(phoneNumber), requestListener))
    }

    private val requestListener = object : ResendCodeRequest.Listener {
        override fun onSuccess(data: ResendCodeRequest.ResponseData) {
            finishRequest()
            listener.onSuccess(data)
        }

        // The exception is non-null here, matching ResendCodeRequest.Listener, and the request is
        // closed before the caller decides what to do with it.
        override fun onFailure(exception: NetworkException): Boolean {
            finishRequest()
            return listener.onFailure(exception)
        }
    }
}
