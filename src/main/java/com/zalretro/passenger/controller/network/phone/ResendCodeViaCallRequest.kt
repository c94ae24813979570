/*
 * Posts the phone number to the call resend path. On success the listener gets an empty
 * ResponseData, because the reply has no fields.
 */
package com.zalretro.passenger.controller.network.phone

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.data.model.PhoneNumber

/**
 * Asks the server to call the phone with a new code.
 */
class ResendCodeViaCallRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<ResendCodeViaCallRequest.Parameters, ResendCodeViaCallRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    /**
     * Only the path sets it apart from ResendCodeRequest, so a screen offering both can switch
     * between them without changing the parameters.
     */
    override val path = "phone/resend-call"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    /**
     * With no listener, failures report false.
     */
    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val phoneNumber: PhoneNumber?)

    class ResponseData

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(exception: NetworkException): Boolean = false
    }
}
