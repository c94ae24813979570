/*
 * Posts one chosen option to the votes path of a voting. On success the listener gets a
 * ResponseData that has no fields.
 */
package com.zalretro.passenger.controller.network.booking.voting

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Records the passenger's vote for one option of a voting.
 */
class VoteRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<VoteRequest.Parameters, VoteRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "votings/${parameters.votingId}/votes"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /**
     * votingId is a JVM transient field, so serializers that skip transient fields leave it out of
     * any body built from Parameters. It reaches the server through the path instead.
     */
    class Parameters(@Transient val votingId: String?, val option: String)

    class ResponseData

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
