/*
 * Reads the cancellation fee for one journey by GET and passes it to the listener. When the reply
 * has no body, the listener gets an empty ResponseData, so fee reads 0 and currencyCode is null.
 */
package com.zalretro.passenger.controller.network.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Gets what cancelling a journey costs now.
 */
class GetCancelJourneyDetailsRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetCancelJourneyDetailsRequest.Parameters, GetCancelJourneyDetailsRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "journeys/${parameters.journeyId}/cancel-details"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val journeyId: String?)

    class ResponseData {
        /** In minor units. */
        var fee: Int = 0
        /**
         * Pairs with fee: a fee of 250 with currencyCode EUR means 2.50 euros, since EUR has two
         * minor digits.
         */
        var currencyCode: String? = null
    }

    interface Listener {
        fun onSuccess(responseData: ResponseData)
        fun onFailure(exception: NetworkException?): Boolean = false
    }
}
