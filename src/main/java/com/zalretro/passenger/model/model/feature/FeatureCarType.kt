/*
 * Car sizes to choose from, each with a name and an icon; every value reports InnerType.CAR.
 */
package com.zalretro.passenger.model.model.feature

import android.support.annotation.DrawableRes
import com.zalretro.passenger.R

enum class FeatureCarType(val innerName: String, @DrawableRes val icon: Int) : Feature {
    STANDARD("standard", R.drawable.icon_car_standard),
    LARGE("large", R.drawable.icon_car_large);

    override val innerType: InnerType
        get() = InnerType.CAR
}
