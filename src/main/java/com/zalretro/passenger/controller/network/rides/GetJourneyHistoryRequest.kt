/*
 * Builds a paged GET on journeys/history from the offset and limit in Parameters, and hands the
 * journey list or the failure to an optional listener.
 */
package com.zalretro.passenger.controller.network.rides

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.model.entity.journey.Journey2

/**
 * Gets one page of the passenger's past journeys, newest first.
 */
class GetJourneyHistoryRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetJourneyHistoryRequest.Parameters, GetJourneyHistoryRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    /**
     * The path is computed once, when the request is built; for example offset 20 and limit 10
     * give journeys/history?offset=20&limit=10, so each further page needs a new request.
     */
    override val path = "journeys/history?offset=${parameters.offset}&limit=${parameters.limit}"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // A null body becomes an empty ResponseData, so history is then null rather than an empty
        // list.
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /** [offset] journeys are skipped, at most [limit] come. */
    class Parameters(val offset: Int, val limit: Int)

    class ResponseData {
        var history: List<Journey2>? = null
    }

    /**
     * Unlike the other listeners here, this is an abstract class, so callers subclass it; only
     * onSuccess has to be written.
     */
    abstract class Listener {
        abstract fun onSuccess(responseData: ResponseData)
        open fun onFailure(e: NetworkException?): Boolean = false
    }
}
