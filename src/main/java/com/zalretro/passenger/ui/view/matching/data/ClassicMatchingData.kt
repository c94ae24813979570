package com.zalretro.passenger.ui.view.matching.data

import com.zalretro.passenger.controller.network.booking.matching.MatchingRequest

/**
 * The classic choice: the driver, the price and the times.
 */
class ClassicMatchingData(val match: MatchingRequest.ClassicMatch, private val info: MatchingInfo) : MatchingData {
    override fun info(): MatchingInfo? = info
}
