/*
 * Describes a POST on prebooks/{id}/cancel, with the prebook id in the path, and passes the
 * fieldless answer or the failure to an optional listener.
 */
package com.zalretro.passenger.controller.network.rides.prebook

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Cancels a prebooked journey.
 */
class PrebookCancelRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<PrebookCancelRequest.Parameters, PrebookCancelRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "prebooks/${parameters.id}/cancel"
    override val responseType = ResponseData::class.java
    /**
     * The body is set to null explicitly, so the id in the path is all the request carries.
     */
    override val body: Any? = null

    override fun deliverSuccess(data: ResponseData?) {
        // ResponseData has no fields, so this call taking place is the whole success signal.
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val id: String)

    class ResponseData

    interface Listener {
        fun onSuccess(responseData: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
