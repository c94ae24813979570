package com.zalretro.passenger.core.entity.ride

/**
 * A ride being booked: its scheduled time in epoch ms, or null for now.
 */
class Ride(val futureRideTime: Long? = null)
