/*
 * Exposes one read-only flag, isGpsAligned, for callers to query.
 */
package com.zalretro.passenger.controller.gps

/**
 * A booking controller that can keep the map on the GPS position.
 */
interface GpsAlignerController {
    val isGpsAligned: Boolean
}
