/*
 * Fetches a journey's progress as a shared JourneyResponse rather than a nested ResponseData. It
 * passes that to the listener, or passes an empty JourneyResponse when the reply has no body.
 */
package com.zalretro.passenger.controller.network.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.model.JourneyResponse

/**
 * Gets the progress of a journey; without an id, of the passenger's current journey.
 */
class GetJourneyProgressRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetJourneyProgressRequest.Parameters, JourneyResponse>(context, parameters) {

    override val method = "GET"
    /**
     * A journeyId of "42" gives journeys/42/progress, and a null journeyId gives
     * journeys/current/progress.
     */
    override val path = "journeys/${parameters.journeyId ?: "current"}/progress"
    override val responseType = JourneyResponse::class.java

    override fun deliverSuccess(data: JourneyResponse?) {
        listener?.onSuccess(data ?: JourneyResponse())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val journeyId: String?)

    interface Listener {
        fun onSuccess(response: JourneyResponse)
        /**
         * Unlike most listeners here, this one receives a non-null exception; returning false, the
         * default, leaves the failure unhandled.
         */
        fun onFailure(e: NetworkException): Boolean = false
    }
}
