/*
 * A process-wide mutable flag; it starts false and nothing here resets it.
 */
package com.zalretro.passenger.core.journey

object JourneyTiming {
    /** Whether the last booking sent is for a later time. */
    var isFutureJourney: Boolean = false
}
