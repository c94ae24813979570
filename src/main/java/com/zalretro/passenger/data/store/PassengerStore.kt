/*
 * Process-wide session state; passenger starts as an empty Passenger, so it is never null.
 */
package com.zalretro.passenger.data.store

import com.zalretro.passenger.data.model.user.Passenger

/**
 * The signed-in passenger and the session token that the requests carry.
 */
object PassengerStore {
    var passenger: Passenger = Passenger()
    var token: String? = null
}
