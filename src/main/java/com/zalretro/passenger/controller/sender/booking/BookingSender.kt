/*
 * Turns a booking state and a configuration into BookRequest parameters and sends them.
 * startRequest runs before the call and finishRequest in requestListener runs after it, and the
 * caller's listener is told only after finishRequest.
 */
package com.zalretro.passenger.controller.sender.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.BookRequest
import com.zalretro.passenger.core.booking.data.state.BookingState
import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.model.model.feature.BookingConfiguration

/**
 * @name BookingSender
 *
 * @description Sends a booking with the booking state and the booking configuration, with the
 * loader shown, and hides it before the listener is told.
 */
class BookingSender(
        context: Context?,
        private val listener: BookRequest.Listener
) : BaseRequestController<BookRequest, BookRequest.ResponseData>(context) {

    fun send(state: BookingState, rideType: RideType, configuration: BookingConfiguration) {
        startRequest()
        // Pickup, dropoff and future time come from the state; payment, car name and pricing come
        // from this configuration instance. The payment method id comes from
        // BookingConfiguration.paymentMethod on the class, not the instance, and a missing car
        // gives a null car name.
        val parameters = BookRequest.Parameters(rideType, state.pickup, state.dropoff, state.futureRideTime,
                configuration.selectedPayment, configuration.selectedCar?.innerName, configuration.selectedPricing,
                BookingConfiguration.paymentMethod?.id)
        sendRequest(BookRequest(getContext(), parameters, requestListener))
    }

    private val requestListener = object : BookRequest.Listener {
        override fun onSuccess(data: BookRequest.ResponseData) {
            finishRequest()
            listener.onSuccess(data)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            finishRequest()
            return listener.onFailure(e)
        }
    }
}
