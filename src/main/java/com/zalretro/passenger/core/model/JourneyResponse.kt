/*
 * A reply model whose fields stay null unless the JSON reader fills them; eta is a whole number of
 * minutes.
 */
package com.zalretro.passenger.core.model

import com.zalretro.passenger.core.model.journey.Journey

/**
 * The journey-progress reply: the passenger's current journey (null when there is none) and the
 * minutes left to the next stop.
 */
class JourneyResponse {
    val journey: Journey? = null
    val eta: Int? = null
}
