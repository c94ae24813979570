/*
 * Fetches the user's referral promo code, saves it in preferences and hands the response to a
 * required delegate. fetchPromoCode opens the request and sends it with empty parameters. The
 * inner listener closes the request on both success and failure before it calls the delegate.
 */
package com.zalretro.passenger.controller.action.promocode

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.promocode.GetReferralPromoCodeRequest
import com.zalretro.passenger.util.PreferencesUtils

internal class ReferralPromoCodeController(
        context: Context,
        val delegate: GetReferralPromoCodeRequest.Listener) : BaseRequestController<GetReferralPromoCodeRequest, GetReferralPromoCodeRequest.ResponseData>(context) {

    private val requestListener = object : GetReferralPromoCodeRequest.Listener {
        override fun onSuccess(responseData: GetReferralPromoCodeRequest.ResponseData) {
            finishRequest()

            // Saving happens before the delegate is told, so the stored value is already current
            // when it reacts; null is passed if the response has no code.
            PreferencesUtils.setReferralPromoCode(responseData.referralPromoCode?.code)

            delegate.onSuccess(responseData)
        }

        override fun onFailure(ex: NetworkException?): Boolean {
            finishRequest()
            // The delegate's return value is passed back unchanged.
            return delegate.onFailure(ex)
        }
    }

    fun fetchPromoCode() {
        startRequest()
        val params = GetReferralPromoCodeRequest.Parameters()
        sendRequest(GetReferralPromoCodeRequest(getContext(), params, requestListener))
    }
}
