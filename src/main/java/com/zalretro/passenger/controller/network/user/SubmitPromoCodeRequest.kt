/*
 * Describes a POST on promocodes with the code to add, and passes the fieldless answer or the
 * failure to an optional listener.
 */
package com.zalretro.passenger.controller.network.user

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Adds a promo code to the passenger's account.
 */
class SubmitPromoCodeRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<SubmitPromoCodeRequest.Parameters, SubmitPromoCodeRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "promocodes"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // The data is forwarded as is, so a missing body reaches onSuccess as null, and the call
        // alone carries success.
        listener?.onSuccess(data)
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val code: String)

    class ResponseData

    interface Listener {
        fun onSuccess(data: ResponseData?)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
