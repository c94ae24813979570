package com.zalretro.passenger.model.model.feature

import com.zalretro.passenger.model.payment.PaymentMethod

/**
 * The booking settings chosen for the next ride.
 */
class BookingConfiguration {

    companion object {
        /** The payment method selected for booking. */
        var paymentMethod: PaymentMethod? = null
    }
}
