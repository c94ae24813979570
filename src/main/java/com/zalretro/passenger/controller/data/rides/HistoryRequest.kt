/*
 * Requests one page of ride history by offset and limit and never calls startRequest. The caller's
 * listener goes straight to the request with no wrapper, so it alone handles success and failure.
 * For example, offset 20 and limit 10 asks for the third page of ten.
 */
package com.zalretro.passenger.controller.data.rides

import android.content.Context
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.rides.GetJourneyHistoryRequest

/**
 * @name HistoryRequest
 *
 * @description Loads pages of the ride history, with no loader: the list shows its own progress.
 */
class HistoryRequest(
        context: Context?,
        private val listener: GetJourneyHistoryRequest.Listener
) : BaseRequestController<GetJourneyHistoryRequest, GetJourneyHistoryRequest.ResponseData>(context) {

    /**
     * @fn load(Int, Int)
     *
     * @description Gets [limit] journeys after the first [offset]; the listener is told once.
     */
    fun load(offset: Int, limit: Int) {
        sendRequest(GetJourneyHistoryRequest(getContext(), GetJourneyHistoryRequest.Parameters(offset, limit), listener))
    }
}
