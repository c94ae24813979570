/*
 * Sends the phone number and code after startRequest. On success it stores the returned token and
 * passenger in PassengerStore before the caller's listener runs. On failure it only closes the
 * request and passes the listener's answer back.
 */
package com.zalretro.passenger.controller.sender.phone

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.phone.VerifyPhoneRequest
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.data.store.PassengerStore

/**
 * @name VerifyPhoneSender
 *
 * @description Sends the entered code with the loader shown; the right code signs the passenger in before the listener is told.
 */
class VerifyPhoneSender(
        context: Context?,
        private val listener: VerifyPhoneRequest.Listener
) : BaseRequestController<VerifyPhoneRequest, VerifyPhoneRequest.ResponseData>(context) {

    fun send(phoneNumber: PhoneNumber?, code: String?) {
        startRequest()
        sendRequest(VerifyPhoneRequest(getContext(), VerifyPhoneRequest.Parameters(phoneNumber, code), requestListener))
    }

    private val requestListener = object : VerifyPhoneRequest.Listener {
        override fun onSuccess(data: VerifyPhoneRequest.ResponseData) {
            finishRequest()
            // Each value is stored only when present, so a reply without a token keeps the token
            // stored before.
            data.token?.let { PassengerStore.token = it }
            data.passenger?.let { PassengerStore.passenger = it }
            // The listener runs after the store is updated, so it can read the new passenger from
            // PassengerStore.
            listener.onSuccess(data)
        }

        override fun onFailure(e: NetworkException): Boolean {
            finishRequest()
            return listener.onFailure(e)
        }
    }
}
