/*
 * Describes a POST on passenger/facebook with an access token, and passes the fieldless answer or
 * the failure to an optional listener.
 */
package com.zalretro.passenger.controller.network.social

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Links a Facebook account, given by its access token, to the signed-in passenger.
 */
class LinkFacebookRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<LinkFacebookRequest.Parameters, LinkFacebookRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "passenger/facebook"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // ResponseData has no fields, and a missing body reaches the listener as null, so success
        // is signalled by this call alone.
        listener?.onSuccess(data)
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /**
     * The token is nullable, so nothing here stops a link request from being sent without one.
     */
    class Parameters(val accessToken: String?)

    class ResponseData

    interface Listener {
        fun onSuccess(data: ResponseData?)
        fun onFailure(ex: NetworkException?): Boolean = false
    }
}
