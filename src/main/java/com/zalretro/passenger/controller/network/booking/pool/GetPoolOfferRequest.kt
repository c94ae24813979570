/*
 * Polls one pool offer by id and passes only the offer, not the wrapper, to the listener. The
 * offer is null when the reply has no body or has no offer.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.model.pool.PoolOffer

/**
 * Reads the current state of a pool offer.
 */
class GetPoolOfferRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetPoolOfferRequest.Parameters, GetPoolOfferRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "pool/offers/${parameters.offerId}"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data?.offer)
    }

    /**
     * Here a missing listener answers true, and so does the default onFailure, while most requests
     * in this package fall back to false.
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: true

    class Parameters(val offerId: String?)

    class ResponseData(val offer: PoolOffer? = null)

    interface Listener {
        fun onSuccess(offer: PoolOffer?)
        fun onFailure(e: NetworkException?): Boolean = true
    }
}
