/*
 * Wraps PoolOfferSendCancelRequest in a controller. Each call to send builds a new request from
 * the offer and the listener given at construction, then hands it to the inherited sendRequest, so
 * every reply reaches that one listener.
 */
package com.zalretro.passenger.controller.manager.booking.pool

import android.content.Context
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferSendCancelRequest
import com.zalretro.passenger.core.model.pool.PoolOffer

/**
 * @name PoolOfferCanceller
 *
 * @description Cancels a sent pool offer, with no blocking loader: the countdown screen stays
 * interactive.
 */
class PoolOfferCanceller(
        context: Context?,
        private val listener: PoolOfferSendCancelRequest.Listener
) : BaseRequestController<PoolOfferSendCancelRequest, PoolOfferSendCancelRequest.ResponseData>(context) {

    /**
     * @fn send(PoolOffer)
     *
     * @description POSTs the cancel of the offer.
     */
    fun send(offer: PoolOffer?) {
        // A null offer is wrapped into Parameters as it is; nothing here checks it.
        sendRequest(PoolOfferSendCancelRequest(getContext(), PoolOfferSendCancelRequest.Parameters(offer), listener))
    }
}
