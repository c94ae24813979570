/*
 * Posts the phone number and the code the passenger entered; a right code answers with a token and
 * the passenger, which the listener receives. With no reply body the listener gets an empty
 * ResponseData, so both token and passenger are null and must be checked before use.
 */
package com.zalretro.passenger.controller.network.phone

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.data.model.user.Passenger

/**
 * Checks the code sent to a phone; the right code answers the session of the verified passenger.
 */
class VerifyPhoneRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<VerifyPhoneRequest.Parameters, VerifyPhoneRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "phone/verify"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val phoneNumber: PhoneNumber?, val code: String?)

    class ResponseData {
        var token: String? = null
        var passenger: Passenger? = null
    }

    interface Listener {
        fun onSuccess(data: ResponseData)
        /**
         * Takes a non-null exception; returning false, the default, reports the failure as not
         * handled.
         */
        fun onFailure(e: NetworkException): Boolean = false
    }
}
