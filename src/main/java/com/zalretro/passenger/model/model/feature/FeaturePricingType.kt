/*
 * Pricing choices, each with a title string and an icon, both using the same icon; every value
 * reports InnerType.PRICING, so it groups with the other pricing features.
 */
package com.zalretro.passenger.model.model.feature

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import com.zalretro.passenger.R

enum class FeaturePricingType(@StringRes val titleRes: Int, @DrawableRes val iconRes: Int) : Feature {
    FIXED(R.string.pricing_fixed, R.drawable.icon_pricing),
    METERED(R.string.pricing_metered, R.drawable.icon_pricing);

    override val innerType: InnerType
        get() = InnerType.PRICING
}
