package com.zalretro.passenger.core.model

/**
 * The ride-details flavour of the app.
 */
enum class JourneyType { CLASSIC, SPLYT }
