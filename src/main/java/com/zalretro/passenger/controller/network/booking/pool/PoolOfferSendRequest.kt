/*
 * Posts a match id to create a pool offer for that match and passes the created offer straight to
 * the listener.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.model.pool.PoolOffer

/**
 * Sends a pool offer to a matched passenger.
 */
class PoolOfferSendRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<PoolOfferSendRequest.Parameters, PoolOfferSendRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "pool/offers"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // The offer is null both when the reply has no body and when it has no offer, so the
        // listener cannot tell the two cases apart.
        listener?.onSuccess(data?.offer)
    }

    /**
     * With no listener, failures report false.
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val matchId: String?)

    class ResponseData(val offer: PoolOffer? = null)

    interface Listener {
        fun onSuccess(offer: PoolOffer?)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
