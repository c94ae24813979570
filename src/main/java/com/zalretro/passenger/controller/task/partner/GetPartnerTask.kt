/*
 * Sends GetPartnerRequest with empty parameters and gives the caller's listener straight to it;
 * unlike the senders, no startRequest or finishRequest surrounds the call.
 */
package com.zalretro.passenger.controller.task.partner

import android.content.Context
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.partner.GetPartnerRequest

/**
 * @name GetPartnerTask
 *
 * @description Loads the partner in the background.
 */
class GetPartnerTask(
        context: Context?,
        private val listener: GetPartnerRequest.Listener
) : BaseRequestController<GetPartnerRequest, GetPartnerRequest.ResponseData>(context) {

    fun execute() {
        sendRequest(GetPartnerRequest(getContext(), GetPartnerRequest.Parameters(), listener))
    }
}
