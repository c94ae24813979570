/*
 * Describes a POST on signup/facebook carrying an access token, and reuses SignupRequest's
 * ResponseData and Listener, so both signup paths give the listener the same token and passenger
 * shape.
 */
package com.zalretro.passenger.controller.network.signup

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Creates a passenger from a Facebook access token; the new passenger is mid-registration and
 * still has to give and verify a phone.
 */
class FacebookSignupRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: SignupRequest.Listener?
) : BaseRequest<FacebookSignupRequest.Parameters, SignupRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "signup/facebook"
    override val responseType = SignupRequest.ResponseData::class.java

    override fun deliverSuccess(data: SignupRequest.ResponseData?) {
        // Unlike most requests here, a null body is passed on as null, which matches the nullable
        // parameter of SignupRequest.Listener.onSuccess.
        listener?.onSuccess(data)
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val accessToken: String)
}
