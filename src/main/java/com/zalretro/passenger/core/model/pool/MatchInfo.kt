/*
 * A Passenger subclass, so a match candidate carries every passenger field plus the estimates for
 * riding together.
 */
package com.zalretro.passenger.core.model.pool

import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.data.model.user.Passenger

/**
 * A passenger the ride may be shared with, and the estimates for riding together.
 */
class MatchInfo : Passenger() {
    val estimates: Journey.Estimates? = null
}
