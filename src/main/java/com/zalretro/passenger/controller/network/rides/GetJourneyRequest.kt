/*
 * Describes a GET on journeys/{id} that answers one journey with its route string, and passes the
 * result to an optional listener.
 */
package com.zalretro.passenger.controller.network.rides

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.model.entity.journey.Journey2

/**
 * Gets one of the passenger's journeys with its encoded route.
 */
class GetJourneyRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetJourneyRequest.Parameters, GetJourneyRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    /**
     * A null id is written into the path as the text null, because Kotlin string templates print
     * null that way.
     */
    override val path = "journeys/${parameters.id}"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // A null body becomes an empty ResponseData, so journey and polyline are both null then.
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val id: String?)

    class ResponseData {
        var journey: Journey2? = null
        var polyline: String? = null
    }

    interface Listener {
        fun onSuccess(responseData: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
