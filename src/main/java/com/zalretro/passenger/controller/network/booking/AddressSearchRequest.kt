/*
 * Builds a GET whose only input is the query string in the URL, then hands the reply to the
 * listener. A missing reply body arrives as an empty ResponseData whose addresses is null.
 */
package com.zalretro.passenger.controller.network.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.core.booking.data.state.Address
import java.net.URLEncoder

/**
 * Searches the addresses the server knows by name.
 */
class AddressSearchRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<AddressSearchRequest.Parameters, AddressSearchRequest.ResponseData>(context, parameters) {

    override val method = "GET"
    /**
     * Encoding keeps the query a single parameter: "Main St & 5th" becomes Main+St+%26+5th, so the
     * & cannot start a second parameter.
     */
    override val path = "addresses?query=" + URLEncoder.encode(parameters.query, "UTF-8")
    override val responseType = ResponseData::class.java

    override fun deliverSuccess(data: ResponseData?) {
        listener?.onSuccess(data ?: ResponseData())
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    class Parameters(val query: String)

    class ResponseData {
        val addresses: List<Address>? = null
    }

    interface Listener {
        fun onSuccess(data: ResponseData)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
