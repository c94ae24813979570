/*
 * Posts the pickup and dropoff and gets back two alternatives at once: a classic ride in
 * ClassicMatch and a list of pool matches as MatchInfo. The listener always receives a
 * ResponseData. With no reply body it is empty, so classic and matches are null and
 * paymentOnBoardAllowed is false.
 */
package com.zalretro.passenger.controller.network.booking.matching

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.booking.data.state.Address
import com.zalretro.passenger.core.model.pool.MatchInfo
import com.zalretro.passenger.data.model.user.Passenger

/**
 * Asks for the matching step of a booking: the classic choice (driver, price, times) and the
 * passengers to share the ride with.
 */
class MatchingRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<MatchingRequest.Parameters, MatchingRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "matching"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val pickup: Address?, val dropoff: Address?)

    class ResponseData {
        val classic: ClassicMatch? = null
        val matches: List<MatchInfo>? = null
        /**
         * Defaults to false, so a reply that omits it disallows payment on board.
         */
        val paymentOnBoardAllowed: Boolean = false
    }

    class ClassicMatch {
        val driver: Passenger? = null
        val price: String? = null
        /**
         * arrival and travel are nullable Ints; null means the reply gave no value, which is not
         * the same as zero.
         */
        val arrival: Int? = null
        val travel: Int? = null
    }

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
