package com.zalretro.passenger.core.journey

object JourneyTiming {
    /** Whether the booking being made is for a later time. */
    var isFutureJourney: Boolean = false
}
