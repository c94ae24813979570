/*
 * An event carrying an updated journey, which may be null.
 */
package com.zalretro.passenger.core.event.journey

import com.zalretro.passenger.core.model.journey.Journey

class JourneyUpdatedEvent(val journey: Journey?)
