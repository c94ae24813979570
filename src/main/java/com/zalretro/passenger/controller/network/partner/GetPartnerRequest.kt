/*
 * Fetches the partner with a parameterless GET. The data is nested from ResponseData to Partner to
 * Flags, and each level is nullable.
 */
package com.zalretro.passenger.controller.network.partner

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Loads the partner the passenger books with, and its flags.
 */
class GetPartnerRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<GetPartnerRequest.Parameters, GetPartnerRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    override val path = "partner"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        // There is no empty fallback here, so the listener can get null. Reading the flag takes a
        // chain like data?.partner?.flags?.isOnlinePaymentMethodRequired, which is null when any
        // level is missing.
        listener?.onSuccess(data)
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters

    class ResponseData {
        var partner: Partner? = null
    }

    class Partner {
        var flags: Flags? = null
    }

    class Flags {
        /**
         * Reads false when the reply has Flags without this field.
         */
        var isOnlinePaymentMethodRequired: Boolean = false
    }

    interface Listener {
        fun onSuccess(responseData: ResponseData?)
        fun onFailure(ex: NetworkException?): Boolean = false
    }
}
