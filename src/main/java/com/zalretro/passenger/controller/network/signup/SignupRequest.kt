/*
 * Describes a POST on signup with the registration form as parameters, and passes the session
 * token and new passenger, or the failure, to an optional listener; FacebookSignupRequest shares
 * its ResponseData and Listener.
 */
package com.zalretro.passenger.controller.network.signup

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.data.model.user.Passenger

/**
 * Creates a passenger from the registration form; the server answers the session of the new
 * passenger, who still has to verify the phone.
 */
class SignupRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<SignupRequest.Parameters, SignupRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "signup"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // The data is forwarded as is, so the listener gets null when the body is missing and has
        // to handle that case.
        listener?.onSuccess(data)
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /**
     * All fields are mutable and nullable, so the form can be filled step by step; nothing here
     * checks that any field is set.
     */
    class Parameters {
        var email: String? = null
        var password: String? = null
        var phone: PhoneNumber? = null
        var promoCode: String? = null
    }

    class ResponseData {
        var token: String? = null
        var passenger: Passenger? = null
    }

    interface Listener {
        fun onSuccess(data: ResponseData?)
        fun onFailure(ex: NetworkException?): Boolean = false
    }
}
