/*
 * Fetches the offers waiting for the passenger's answer with a GET that takes no parameters, and
 * unwraps them for the listener. Each ReceivedOffer pairs the offer with the sender's MatchInfo,
 * and either half may be null.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.model.pool.MatchInfo
import com.zalretro.passenger.core.model.pool.PoolOffer

/**
 * Reads the pending pool offers other passengers have sent to the signed-in passenger, each with its
 * match.
 */
class GetReceivedPoolOffersRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetReceivedPoolOffersRequest.Parameters, GetReceivedPoolOffersRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "pool/offers/received"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // orEmpty turns a missing body or a missing list into an empty list, so the listener never
        // gets null.
        listener?.onSuccess(data?.offers.orEmpty())
    }

    /**
     * With no listener, failures count as handled (true), matching the listener's default.
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: true

    class Parameters

    /** A received offer and the passenger who sent it. */
    class ReceivedOffer(val offer: PoolOffer? = null, val match: MatchInfo? = null)

    class ResponseData(val offers: List<ReceivedOffer>? = null)

    interface Listener {
        fun onSuccess(offers: List<ReceivedOffer>)
        fun onFailure(e: NetworkException?): Boolean = true
    }
}
