/*
 * A mutable holder for the booking being prepared; every field starts null until the passenger
 * chooses it.
 */
package com.zalretro.passenger.core.booking.data.state

/**
 * The booking being prepared: where from, where to and when (epoch ms; null for now).
 */
class BookingState {
    var pickup: Address? = null
    var dropoff: Address? = null
    var futureRideTime: Long? = null
}
