package com.zalretro.passenger.core.settings

/**
 * App-wide settings.
 */
object AppConfig {

    /** The default UI animation length in ms. */
    fun animationDuration(): Long = 300
}
