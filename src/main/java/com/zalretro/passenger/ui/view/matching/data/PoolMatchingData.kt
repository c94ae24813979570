/*
 * Wraps a pool match and its ride info for a card; info() returns the info it was given.
 */
package com.zalretro.passenger.ui.view.matching.data

import com.zalretro.passenger.core.model.pool.MatchInfo

/**
 * A passenger to share the ride with.
 */
class PoolMatchingData(val match: MatchInfo, private val info: MatchingInfo) : MatchingData {
    override fun info(): MatchingInfo? = info
}
