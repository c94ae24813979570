/*
 * Fetches the full prebooked-ride list with PrebookGetListRequest and hands the reply or the
 * failure straight to the caller's Callback. Unlike the cancel task, it never calls startRequest
 * or finishRequest.
 */
package com.zalretro.passenger.controller.task.rides.prebook

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.rides.prebook.PrebookGetListRequest

/**
 * @name PrebookGetListTask
 *
 * @description Loads the prebooked journeys, with no loader.
 */
class PrebookGetListTask(
        context: Context?,
        private val callback: Callback
) : BaseRequestController<PrebookGetListRequest, PrebookGetListRequest.ResponseData>(context) {

    /**
     * @fn execute()
     *
     * @description Gets the whole list; there is no paging.
     */
    fun execute() {
        sendRequest(PrebookGetListRequest(getContext(), PrebookGetListRequest.Parameters(), object : PrebookGetListRequest.Listener {
            // The reply is passed on as received.
            override fun onSuccess(responseData: PrebookGetListRequest.ResponseData) = callback.onSuccess(responseData)

            // The request gets back whatever the callback returns.
            override fun onFailure(e: NetworkException?): Boolean = callback.onFailure(e)
        }))
    }

    abstract class Callback {
        abstract fun onSuccess(responseData: PrebookGetListRequest.ResponseData)
        /**
         * Failure handling returns false by default, so subclasses may override only onSuccess.
         */
        open fun onFailure(e: NetworkException?): Boolean = false
    }
}
