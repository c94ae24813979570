/*
 * Fetches the open votings with a GET that has no parameters. The listener always gets a
 * ResponseData, which is empty when there is no body, so votings may be null. Each Voting carries
 * an id, a question and its options.
 */
package com.zalretro.passenger.controller.network.booking.voting

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Gets what the passenger may still vote on in the current journey.
 */
class GetVotingsRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetVotingsRequest.Parameters, GetVotingsRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "votings"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters

    class ResponseData {
        var votings: List<Voting>? = null
    }

    /** One question and the options the passenger may vote for. */
    class Voting : java.io.Serializable {
        /**
         * This id is what VoteRequest puts in its path as votingId, and one of the options strings
         * becomes its option.
         */
        val id: String? = null
        val question: String? = null
        val options: List<String>? = null
    }

    interface Listener {
        fun onSuccess(responseData: ResponseData)
        fun onFailure(ex: NetworkException?): Boolean = false
    }
}
