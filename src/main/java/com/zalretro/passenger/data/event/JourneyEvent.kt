/*
 * Wraps the journey-state change event, whose journey may be null.
 */
package com.zalretro.passenger.data.event

import com.zalretro.passenger.core.model.journey.Journey

object JourneyEvent {
    /** The journey's state changed. */
    class StateChanged(private val journey: Journey?) {
        fun getJourney(): Journey? = journey
    }
}
