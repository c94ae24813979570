package com.zalretro.passenger.core.settings

import com.zalretro.passenger.core.model.JourneyType

/**
 * App-wide settings.
 */
object AppConfig {

    /** The ride-details flavour, from the config; pool rides until it is read. */
    var journeyType: JourneyType = JourneyType.SPLYT

    /** The default UI animation length in ms. */
    fun animationDuration(): Long = 300
}
