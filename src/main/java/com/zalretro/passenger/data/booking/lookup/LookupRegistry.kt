/*
 * A process-wide holder of at most one DriverLookup at a time.
 */
package com.zalretro.passenger.data.booking.lookup

/**
 * The driver search in progress, or null when there is none.
 */
object LookupRegistry {
    var driverLookup: DriverLookup? = null
}
