/*
 * Loads the server configuration with a parameterless GET and hands it to the listener, which
 * always receives a ResponseData. With no body, that object keeps its defaults: not out of
 * service, no car, pricing or journey type, and pool, future pool, payment on board and referral
 * codes all off.
 */
package com.zalretro.passenger.controller.network.config

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.model.JourneyType
import com.zalretro.passenger.model.model.car.CarOption
import com.zalretro.passenger.model.model.feature.FeaturePricingType

/**
 * Asks the server for the app configuration: whether the passenger's area is in service, and the
 * partner's settings.
 */
class ConfigRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<ConfigRequest.Parameters, ConfigRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "config"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    /**
     * With no listener, a failure reports false.
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters

    class ResponseData {
        /**
         * Defaults to false, so a reply without this field is read as in service.
         */
        var outOfService: Boolean = false
        var carOptions: List<CarOption>? = null
        var pricingOptions: List<FeaturePricingType>? = null
        var allowPool: Boolean = false
        var allowBookingFuturePool: Boolean = false
        var allowPaymentOnBoard: Boolean = false
        var referralPromoCodeEnabled: Boolean = false
        var journeyType: JourneyType? = null
    }

    interface Listener {
        fun onSuccess(responseData: ResponseData)
        fun onFailure(ex: NetworkException?): Boolean = false
    }
}
