/*
 * Posts the cancellation of an offer this passenger sent. The listener is an abstract class: it
 * must implement onSuccess and may override onFailure. A missing body reaches onSuccess as an
 * empty ResponseData, which has no fields.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.model.pool.PoolOffer

/**
 * Cancels a sent pool offer; the prebook error 400/1008 means it was already cancelled.
 */
class PoolOfferSendCancelRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<PoolOfferSendCancelRequest.Parameters, PoolOfferSendCancelRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "pool/offers/cancel"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val offer: PoolOffer?)

    class ResponseData

    abstract class Listener {
        abstract fun onSuccess(responseData: ResponseData)

        /**
         * Returns false unless overridden, the same as having no listener. An override sees every
         * failure, including the already-cancelled case described above.
         */
        open fun onFailure(exception: NetworkException?): Boolean = false
    }
}
