/*
 * Describes a GET on prebooks with no parameters, and passes the list of journeys or the failure
 * to an optional listener.
 */
package com.zalretro.passenger.controller.network.rides.prebook

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.model.journey.Journey

/**
 * Gets the passenger's prebooked journeys that are still to come.
 */
class PrebookGetListRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<PrebookGetListRequest.Parameters, PrebookGetListRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "prebooks"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // A null body becomes an empty ResponseData, so list is then null rather than empty, and
        // callers check for both.
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /**
     * Parameters holds nothing; it only fills the parameter type of BaseRequest.
     */
    class Parameters

    class ResponseData {
        var list: List<Journey>? = null
    }

    interface Listener {
        fun onSuccess(responseData: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
