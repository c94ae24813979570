/*
 * Turns the passenger's yes or no on a received pool offer into a PoolOfferRespondRequest and
 * sends it through the inherited sendRequest. The listener fixed at construction gets every reply,
 * so one responder can answer several offers in turn.
 */
package com.zalretro.passenger.controller.manager.booking.pool

import android.content.Context
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferRespondRequest
import com.zalretro.passenger.core.model.pool.PoolOffer

/**
 * @name PoolOfferResponder
 *
 * @description Sends the passenger's answer to a received pool offer.
 */
class PoolOfferResponder(
        context: Context?,
        private val listener: PoolOfferRespondRequest.Listener
) : BaseRequestController<PoolOfferRespondRequest, PoolOfferRespondRequest.ResponseData>(context) {

    /**
     * @fn respond(PoolOffer, Boolean)
     *
     * @description Sends ACCEPT or REJECT for the offer; the listener gets the sent request.
     */
    fun respond(offer: PoolOffer?, isAccept: Boolean) {
        // true maps to ACCEPT and false to REJECT; there is no third answer from here.
        val action = if (isAccept) PoolOffer.Action.ACCEPT else PoolOffer.Action.REJECT
        sendRequest(PoolOfferRespondRequest(getContext(), PoolOfferRespondRequest.Parameters(offer, action), listener))
    }
}
