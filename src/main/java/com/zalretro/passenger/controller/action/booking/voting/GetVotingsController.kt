/*
 * Sends a GetVotingsRequest built with default Parameters and the caller's listener through
 * BaseRequestController's sendRequest, so results go straight to that listener. Each fetchVotings
 * call creates and sends a new request.
 */
package com.zalretro.passenger.controller.action.booking.voting

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.voting.GetVotingsRequest

/**
 * @name GetVotingsController
 *
 * @description Fetches the votings of the current journey, with no loader.
 */
class GetVotingsController(
        context: Context?,
        private val listener: GetVotingsRequest.Listener
) : BaseRequestController<GetVotingsRequest, GetVotingsRequest.ResponseData>(context) {

    fun fetchVotings() {
        sendRequest(GetVotingsRequest(getContext(), GetVotingsRequest.Parameters(), listener))
    }
}
