/*
 * Answers whether the stored passenger's current journey is classic. Any null link in the chain,
 * or a POOL ride type, gives false.
 */
package com.zalretro.passenger.core.journey

import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.data.store.PassengerStore

object JourneyMode {
    /** Whether the passenger's current journey is classic (not pool). */
    fun isClassicJourney(): Boolean =
            PassengerStore.passenger.current?.activeJourneyPassengerGroup?.configuration?.rideType == RideType.CLASSIC
}
