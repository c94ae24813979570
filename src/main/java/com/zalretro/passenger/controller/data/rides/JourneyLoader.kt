/*
 * Fetches one journey by id together with its encoded route and hands both to a
 * JourneyLoaderListener. No progress dialog is shown, and the listener hears only of successes.
 */
package com.zalretro.passenger.controller.data.rides

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.rides.GetJourneyRequest
import com.zalretro.passenger.core.model.journey.Journey

/**
 * @name JourneyLoader
 *
 * @description Loads a past journey in full with its route, with no loader.
 */
class JourneyLoader(
        context: Context?,
        private val listener: JourneyLoaderListener
) : BaseRequestController<GetJourneyRequest, GetJourneyRequest.ResponseData>(context) {

    /**
     * @fn load(Journey)
     *
     * @description Gets the journey by its id; a failure is silent.
     */
    fun load(journey: Journey) {
        sendRequest(GetJourneyRequest(getContext(), GetJourneyRequest.Parameters(journey.id), requestListener))
    }

    private val requestListener = object : GetJourneyRequest.Listener {
        override fun onSuccess(responseData: GetJourneyRequest.ResponseData) {
            listener.onPolylineReceived(responseData.journey, responseData.polyline)
        }

        // Every failure is reported as handled and is never passed on to the caller's listener.
        override fun onFailure(e: NetworkException?): Boolean = true
    }

    /**
     * This is an abstract class with an empty default, so a subclass overrides only what it needs.
     */
    abstract class JourneyLoaderListener {
        /** The loaded journey and its encoded route; a null route leaves the screen as it is. */
        open fun onPolylineReceived(journey: Journey?, polylineString: String?) {}
    }
}
