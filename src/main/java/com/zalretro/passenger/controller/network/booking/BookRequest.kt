/*
 * Posts a booking built from the Parameters and returns the journey the server creates. The
 * listener always gets a ResponseData, which is empty when the body is missing. Failures go to the
 * listener's onFailure, and with no listener they count as not handled (false).
 */
package com.zalretro.passenger.controller.network.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.booking.data.state.Address
import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.model.model.feature.FeaturePricingType
import com.zalretro.passenger.model.model.feature.PaymentType

/**
 * Books a ride: the server starts the driver lookup and answers the passenger's journey.
 */
class BookRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<BookRequest.Parameters, BookRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "bookings"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    /**
     * The listener's Boolean is passed back to the base request unchanged; the default onFailure
     * returns false, the same as having no listener.
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /** Where from and to, when (epoch ms, null for now), and the booking configuration with the chosen method. */
    class Parameters(
            val rideType: RideType,
            val pickup: Address?,
            val dropoff: Address?,
            val futureRideTime: Long?,
            val payment: PaymentType?,
            val car: String?,
            val pricing: FeaturePricingType?,
            val paymentId: String?)

    class ResponseData {
        /**
         * Null when the reply carries no journey, and also in the empty fallback built in
         * deliverSuccess.
         */
        val journey: Journey? = null
    }

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
