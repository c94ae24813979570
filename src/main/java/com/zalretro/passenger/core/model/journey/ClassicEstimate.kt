/*
 * Only the upper bound of the fare range is modelled, and both fields may be null.
 */
package com.zalretro.passenger.core.model.journey

/**
 * The classic fare range, in minor units.
 */
class ClassicEstimate : Estimate() {
    val priceRange: PriceRange? = null
    val currencyCode: String? = null

    class PriceRange {
        val upper: Int? = null
    }
}
