/*
 * Sends the cancellation of the current journey inside startRequest and finishRequest. On success
 * it stores the returned journey as current and posts JourneyUpdatedEvent before the optional
 * listener runs, so the store is already updated when the listener reads it.
 */
package com.zalretro.passenger.controller.sender.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.CancelJourneyRequest
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.data.store.PassengerStore
import de.greenrobot.event.EventBus

/**
 * @name CancelJourneySender
 *
 * @description Cancels the passenger's current journey once the passenger confirmed it, stores the
 * cancelled journey and tells the screens before the listener is told.
 */
class CancelJourneySender(
        context: Context?,
        private val listener: CancelJourneyRequest.Listener?
) : BaseRequestController<CancelJourneyRequest, CancelJourneyRequest.ResponseData>(context) {

    fun send() {
        startRequest()
        // The id is read from the store at send time; with no current journey it is null, and the
        // request is still sent.
        val journeyId = PassengerStore.passenger.current?.id
        sendRequest(CancelJourneyRequest(getContext(), CancelJourneyRequest.Parameters(journeyId), requestListener))
    }

    private val requestListener = object : CancelJourneyRequest.Listener {
        override fun onSuccess(data: CancelJourneyRequest.ResponseData) {
            finishRequest()
            // The server's journey replaces the stored one before the event is posted, so event
            // subscribers and the listener see the same journey.
            PassengerStore.passenger.current = data.journey
            EventBus.getDefault().post(JourneyUpdatedEvent(data.journey))
            listener?.onSuccess(data)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            finishRequest()
            return listener?.onFailure(e) ?: false
        }
    }
}
