package com.zalretro.passenger.util

import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication

/**
 * Formats values with their units.
 */
object StringResources {

    enum class DurationUnit { MINS }

    /** "5 min". */
    fun format(value: Int, unit: DurationUnit): String =
            SplytApplication.get().getString(R.string.unit_minutes_short, value)
}
