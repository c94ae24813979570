/*
 * Defines the contract for screens that display the current journey. The journey and passenger
 * default to the values held in BaseFragment.JourneyStore, and the redraw and failure hooks
 * default to doing nothing. Only resetScrollAnimation must be implemented.
 */
package com.zalretro.passenger.controller.callback

import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.core.model.match.MatchError
import com.zalretro.passenger.core.model.pool.MatchInfo
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.ui.fragment.BaseFragment

/**
 * A screen that shows the current journey.
 */
interface JourneyCallback {

    val journey: Journey?
        get() = BaseFragment.JourneyStore.journey

    val passenger: Passenger?
        get() = BaseFragment.JourneyStore.passenger

    /** Redraws from the current journey. */
    fun refreshJourneyUi() {}

    /** A match request failed. */
    fun onRequestFailed(matchInfo: MatchInfo, matchError: MatchError) {}

    fun resetScrollAnimation()
}
