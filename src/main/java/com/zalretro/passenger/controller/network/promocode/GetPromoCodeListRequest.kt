/*
 * Lists the passenger's promo codes with a parameterless GET and passes them to an abstract
 * Listener. A missing body arrives as an empty ResponseData, so allPromoCodes may be null.
 */
package com.zalretro.passenger.controller.network.promocode

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.model.promocode.PromoCode

/**
 * Gets the promo codes the passenger has added, with their usage.
 */
class GetPromoCodeListRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetPromoCodeListRequest.Parameters, GetPromoCodeListRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "promocodes"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters

    class ResponseData {
        var allPromoCodes: List<PromoCode>? = null
    }

    /**
     * Callers extend this abstract class and must implement onSuccess. onFailure returns false
     * unless overridden, the same as a missing listener.
     */
    abstract class Listener {
        abstract fun onSuccess(responseData: ResponseData)
        open fun onFailure(e: NetworkException?): Boolean = false
    }
}
