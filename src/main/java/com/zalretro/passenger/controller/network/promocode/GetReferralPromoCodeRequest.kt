/*
 * Describes a GET on promocodes/referral for the base request to send, and routes its result to an
 * optional listener through the two deliver methods.
 */
package com.zalretro.passenger.controller.network.promocode

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.model.promocode.PromoCode

/**
 * Gets the passenger's own referral code.
 */
class GetReferralPromoCodeRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetReferralPromoCodeRequest.Parameters, GetReferralPromoCodeRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "promocodes/referral"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // A missing body reaches the listener as an empty ResponseData whose referralPromoCode is
        // null, so onSuccess never sees null.
        listener?.onSuccess(data ?: ResponseData())
    }

    /**
     * Without a listener the result is false, which is also what a listener that keeps the default
     * onFailure returns.
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters

    class ResponseData {
        var referralPromoCode: PromoCode? = null
    }

    interface Listener {
        fun onSuccess(responseData: ResponseData)
        fun onFailure(ex: NetworkException?): Boolean = false
    }
}
