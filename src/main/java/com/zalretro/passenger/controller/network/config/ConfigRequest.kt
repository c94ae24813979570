package com.zalretro.passenger.controller.network.config

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest

/**
 * Reads the app configuration from the server.
 */
class ConfigRequest(
        context: Context?,
        private val listener: Listener?
) : BaseRequest<ConfigRequest.Parameters, ConfigRequest.ResponseData>(context, Parameters()) {

    override val method = "GET"
    override val path = "config"
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters

    class ResponseData

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
