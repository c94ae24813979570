/*
 * Wraps a classic match with its ride info and optional scheduled time; info() always returns the
 * non-null info it was built with.
 */
package com.zalretro.passenger.ui.view.matching.data

import com.zalretro.passenger.controller.network.booking.matching.MatchingRequest

/**
 * The classic choice: the driver, the price and the times, and the time of a ride booked for later.
 */
class ClassicMatchingData(val match: MatchingRequest.ClassicMatch, private val info: MatchingInfo, val scheduledTime: Long?) : MatchingData {
    override fun info(): MatchingInfo? = info
}
