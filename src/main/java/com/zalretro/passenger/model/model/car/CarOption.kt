/*
 * A car entry from the partner's config, pairing a FeatureCarType with a display name.
 */
package com.zalretro.passenger.model.model.car

import com.zalretro.passenger.model.model.feature.FeatureCarType

/**
 * A car the partner offers, with its localized name.
 */
class CarOption {
    val type: FeatureCarType? = null
    val i18n: I18n? = null

    class I18n {
        val name: String? = null
    }
}
