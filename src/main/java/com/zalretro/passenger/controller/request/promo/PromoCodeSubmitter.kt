/*
 * Adds only the send name over SubmitPromoCodeController, so send(code) behaves exactly as
 * submit(code) with the listener given at construction.
 */
package com.zalretro.passenger.controller.request.promo

import android.content.Context
import com.zalretro.passenger.controller.action.user.SubmitPromoCodeController
import com.zalretro.passenger.controller.network.user.SubmitPromoCodeRequest

/**
 * @name PromoCodeSubmitter
 *
 * @description Submits a promo code, as SubmitPromoCodeController does.
 */
class PromoCodeSubmitter(
        context: Context?,
        listener: SubmitPromoCodeRequest.Listener
) : SubmitPromoCodeController(context, listener) {

    fun send(code: String) = submit(code)
}
