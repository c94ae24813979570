/*
 * Posts an offer together with an ACCEPT or REJECT action and passes the server's answer to an
 * abstract Listener. onSuccess also receives the request itself, so a caller that reuses one
 * listener can tell which request a reply belongs to.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.model.pool.PoolOffer

/**
 * Answers a received pool offer: accept or reject.
 */
class PoolOfferRespondRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<PoolOfferRespondRequest.Parameters, PoolOfferRespondRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "pool/offers/respond"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // Unlike most requests here, a missing body is not replaced, so data may be null.
        listener?.onSuccess(this, data)
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val offer: PoolOffer?, val action: PoolOffer.Action?)

    class ResponseData(val offer: PoolOffer? = null)

    abstract class Listener {
        abstract fun onSuccess(request: PoolOfferRespondRequest, data: ResponseData?)

        /** Not handled: the standard error dialog shows. */
        open fun onFailure(exception: NetworkException?): Boolean = false
    }
}
