/*
 * Describes a GET on passenger with no parameters, and passes the loaded passenger, or the
 * failure, to an optional listener.
 */
package com.zalretro.passenger.controller.network.user

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.data.model.user.Passenger

/**
 * Loads the signed-in passenger.
 */
class RetrieveProfileRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<RetrieveProfileRequest.Parameters, RetrieveProfileRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "passenger"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // No empty ResponseData is made here, so onSuccess receives null when the body is missing.
        listener?.onSuccess(data)
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters

    class ResponseData {
        /**
         * This is also null when the body holds no passenger, so callers check both the data and
         * this field.
         */
        var passenger: Passenger? = null
    }

    interface Listener {
        fun onSuccess(data: ResponseData?)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
