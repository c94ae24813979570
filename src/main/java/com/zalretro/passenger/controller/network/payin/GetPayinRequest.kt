/*
 * Serves two calls on one path: reading a journey's payin, or charging it to a payment method.
 * Either way it hands the resulting payin to the listener, which may get null data.
 */
package com.zalretro.passenger.controller.network.payin

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.data.model.Payin

/**
 * Loads the payin of a journey; with a payment method it charges the payin to that method.
 */
class GetPayinRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetPayinRequest.Parameters, GetPayinRequest.ResponseData>(context, parameters) {

    /**
     * The method is chosen once, at construction: Parameters("j1") sends GET journeys/j1/payin,
     * and Parameters("j1", "pm1") sends POST to the same path.
     */
    override val method = if (parameters.paymentMethodId == null) "GET" else "POST"
    override val path = "journeys/${parameters.journeyId}/payin"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data)
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /**
     * journeyId is non-null, so the path always carries a real id.
     */
    class Parameters(val journeyId: String, val paymentMethodId: String? = null)

    class ResponseData {
        var payin: Payin? = null
    }

    interface Listener {
        fun onSuccess(responseData: ResponseData?)
        fun onFailure(exception: NetworkException?): Boolean = false
    }
}
