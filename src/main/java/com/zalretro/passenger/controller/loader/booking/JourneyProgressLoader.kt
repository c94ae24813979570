/*
 * Refreshes the progress of the passenger's current journey. load reads the current journey id and
 * sends the request, showing a progress dialog only when asked. On success the returned journey
 * replaces the stored current one, the ETA is saved in BaseFragment.JourneyStore, and an
 * EtaUpdated event is posted. Only then does the caller's listener run.
 */
package com.zalretro.passenger.controller.loader.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.core.event.EtaEvents
import com.zalretro.passenger.core.model.JourneyResponse
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.fragment.BaseFragment
import de.greenrobot.event.EventBus

/**
 * @name JourneyProgressLoader
 *
 * @description Loads the progress of the passenger's current journey and stores it as the current
 * journey (and its ETA) before the listener is told.
 */
class JourneyProgressLoader(
        context: Context?,
        private val listener: GetJourneyProgressRequest.Listener
) : BaseRequestController<GetJourneyProgressRequest, JourneyResponse>(context) {

    /**
     * @fn load(Boolean)
     *
     * @description Sends the request; the loader shows only when [showLoader] is true.
     */
    fun load(showLoader: Boolean) {
        if (showLoader) startRequest()
        // With no current journey, a null id is still sent.
        val journeyId = PassengerStore.passenger.current?.id
        sendRequest(GetJourneyProgressRequest(getContext(), GetJourneyProgressRequest.Parameters(journeyId), requestListener))
    }

    private val requestListener = object : GetJourneyProgressRequest.Listener {
        override fun onSuccess(response: JourneyResponse) {
            finishRequest()
            // Everything is stored before anyone is notified, so ETA subscribers and the listener
            // read the new journey and ETA.
            PassengerStore.passenger.current = response.journey
            BaseFragment.JourneyStore.eta = response.eta
            EventBus.getDefault().post(EtaEvents.EtaUpdated())
            listener.onSuccess(response)
        }

        override fun onFailure(e: NetworkException): Boolean {
            finishRequest()
            // A failure leaves the stored journey and ETA unchanged.
            return listener.onFailure(e)
        }
    }
}
