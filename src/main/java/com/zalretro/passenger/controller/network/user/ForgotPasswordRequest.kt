/*
 * Describes a POST on password/forgot with the email to reset, and passes the fieldless answer or
 * the failure to an optional listener; ForgotPasswordSender wraps it with the loader.
 */
package com.zalretro.passenger.controller.network.user

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Asks the server to send a password reset to an email.
 */
class ForgotPasswordRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<ForgotPasswordRequest.Parameters, ForgotPasswordRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "password/forgot"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // A null body becomes a fresh ResponseData, so onSuccess always receives a non-null,
        // fieldless object.
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val email: String)

    class ResponseData

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
