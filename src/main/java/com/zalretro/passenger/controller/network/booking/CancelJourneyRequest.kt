/*
 * Posts to the cancel path of one journey with no body and returns the journey after cancelling.
 * The listener always gets a ResponseData, which is empty when the reply has none.
 */
package com.zalretro.passenger.controller.network.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.model.journey.Journey

/**
 * Cancels a journey for its passenger; the reply is the cancelled journey.
 */
class CancelJourneyRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<CancelJourneyRequest.Parameters, CancelJourneyRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "journeys/${parameters.journeyId}/cancel"
    override val responseType = ResponseData::class.java

    /**
     * Returning null gives the POST no body, so the path alone names the journey to cancel.
     */
    override val body: Any?
        get() = null

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    /**
     * With no listener, a failure reports false, meaning not handled.
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val journeyId: String?)

    class ResponseData {
        val journey: Journey? = null
    }

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
