/*
 * Common type of matching-card data; implementations may return null from info().
 */
package com.zalretro.passenger.ui.view.matching.data

/**
 * What a matching card shows.
 */
interface MatchingData {
    fun info(): MatchingInfo?
}
