/*
 * Describes a POST on login, and passes the session token and passenger, or the failure, to an
 * optional listener.
 */
package com.zalretro.passenger.controller.network.user

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.data.model.user.Passenger

/**
 * Signs a passenger in with an email and password, or with a Facebook access token.
 */
class LoginRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<LoginRequest.Parameters, LoginRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "login"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // A missing body becomes an empty ResponseData, so onSuccess gets non-null data whose
        // token and passenger may both be null.
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /**
     * All three fields default to null, so a caller fills email and password or only accessToken;
     * nothing here rejects both or neither.
     */
    class Parameters(val email: String? = null, val password: String? = null, val accessToken: String? = null)

    class ResponseData {
        var token: String? = null
        var passenger: Passenger? = null
    }

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
