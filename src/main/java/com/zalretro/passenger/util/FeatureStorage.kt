/*
 * Plain in-memory fields: they start null in each new process, and the save overloads, chosen by
 * argument type, overwrite them.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.model.model.feature.FeatureCarType
import com.zalretro.passenger.model.model.feature.FeaturePricingType

/**
 * The car and the pricing the passenger picked last; BookingConfiguration selects them when allowed.
 */
object FeatureStorage {
    var car: FeatureCarType? = null
    var pricing: FeaturePricingType? = null

    fun save(car: FeatureCarType) {
        this.car = car
    }

    fun save(pricing: FeaturePricingType) {
        this.pricing = pricing
    }
}
