/*
 * Posts a request to switch the current pool driver lookup to a classic one, carrying the
 * auto-pool flag and the group configuration. Besides success and failure, the listener can answer
 * the base request's beforeExceptionDialogShown hook, which receives the server's ErrorCode.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.entity.configuration.GroupConfiguration
import com.zalretro.passenger.data.error.ErrorCode

/**
 * Turns the passenger's pool driver lookup into a classic one.
 */
class PoolLookupConvertToClassicRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<PoolLookupConvertToClassicRequest.Parameters, PoolLookupConvertToClassicRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "pool/lookup/convert-to-classic"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /**
     * With no listener, or with a listener that keeps the default, the hook answers true; only a
     * listener override can return false.
     */
    override fun beforeExceptionDialogShown(error: ErrorCode): Boolean = listener?.beforeExceptionDialogShown(error) ?: true

    class Flags(val enableAutoPool: Boolean)

    class Parameters(val flags: Flags, val configuration: GroupConfiguration?)

    /**
     * Has no fields, so success itself is the only information the reply gives.
     */
    class ResponseData

    interface Listener {
        fun onSuccess(responseData: ResponseData)
        fun onFailure(ex: NetworkException?): Boolean = false
        fun beforeExceptionDialogShown(error: ErrorCode): Boolean = true
    }
}
