/*
 * The two ride kinds; JourneyMode and Journey2 compare against CLASSIC.
 */
package com.zalretro.passenger.core.entity.type

enum class RideType { CLASSIC, POOL }
