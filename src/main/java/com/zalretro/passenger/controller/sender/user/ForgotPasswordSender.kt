/*
 * Wraps ForgotPasswordRequest with startRequest before sending and finishRequest in both
 * callbacks, so the caller's listener always runs with the request closed.
 */
package com.zalretro.passenger.controller.sender.user

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.user.ForgotPasswordRequest

/**
 * @name ForgotPasswordSender
 *
 * @description Sends the password reset with the loader shown, and hides it before the listener is told.
 */
class ForgotPasswordSender(
        context: Context?,
        private val listener: ForgotPasswordRequest.Listener
) : BaseRequestController<ForgotPasswordRequest, ForgotPasswordRequest.ResponseData>(context) {

    fun send(email: String) {
        startRequest()
        // The email is passed as given; nothing here checks its format.
        sendRequest(ForgotPasswordRequest(getContext(), ForgotPasswordRequest.Parameters(email), requestListener))
    }

    private val requestListener = object : ForgotPasswordRequest.Listener {
        override fun onSuccess(data: ForgotPasswordRequest.ResponseData) {
            finishRequest()
            listener.onSuccess(data)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            finishRequest()
            // The listener's answer is returned unchanged; its default is false.
            return listener.onFailure(e)
        }
    }
}
