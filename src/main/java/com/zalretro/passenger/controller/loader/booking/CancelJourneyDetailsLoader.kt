/*
 * Fetches cancellation details for the journey currently stored on the passenger, with a progress
 * dialog when asked. The shared listener dismisses the dialog on either outcome, which does
 * nothing when none was shown, and then relays the result to the caller's listener.
 */
package com.zalretro.passenger.controller.loader.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.GetCancelJourneyDetailsRequest
import com.zalretro.passenger.data.store.PassengerStore

/**
 * @name CancelJourneyDetailsLoader
 *
 * @description Loads the cancel fee of the passenger's current journey.
 */
class CancelJourneyDetailsLoader(
        context: Context?,
        private val listener: GetCancelJourneyDetailsRequest.Listener
) : BaseRequestController<GetCancelJourneyDetailsRequest, GetCancelJourneyDetailsRequest.ResponseData>(context) {

    /**
     * @fn load(Boolean)
     *
     * @description Sends the request; the loader shows only when [showLoader] is true.
     */
    fun load(showLoader: Boolean = true) {
        if (showLoader) startRequest()
        // The id is read at send time, and with no current journey a null id is still sent as the
        // parameter.
        val journeyId = PassengerStore.passenger.current?.id
        sendRequest(GetCancelJourneyDetailsRequest(getContext(), GetCancelJourneyDetailsRequest.Parameters(journeyId), requestListener))
    }

    private val requestListener = object : GetCancelJourneyDetailsRequest.Listener {
        override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
            finishRequest()
            listener.onSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            // The caller's return value decides whether the failure counts as handled.
            finishRequest()
            return listener.onFailure(exception)
        }
    }
}
