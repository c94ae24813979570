/*
 * Cancels one prebooked ride through PrebookCancelRequest, opening the request with startRequest
 * and closing it with finishRequest on either outcome before the caller's Callback runs.
 */
package com.zalretro.passenger.controller.task.rides.prebook

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.rides.prebook.PrebookCancelRequest

/**
 * @name PrebookCancelTask
 *
 * @description Cancels a prebooked journey, with the loader shown.
 */
class PrebookCancelTask(
        context: Context?,
        private val callback: Callback
) : BaseRequestController<PrebookCancelRequest, PrebookCancelRequest.ResponseData>(context) {

    /**
     * @fn cancel(String)
     *
     * @description Cancels the prebook [rideId]; the callback gets the same id back.
     */
    fun cancel(rideId: String) {
        // Opened before sending, and each listener branch below closes it before calling back.
        startRequest()
        sendRequest(PrebookCancelRequest(getContext(), PrebookCancelRequest.Parameters(rideId), object : PrebookCancelRequest.Listener {
            override fun onSuccess(responseData: PrebookCancelRequest.ResponseData) {
                finishRequest()
                // The ride id comes from the closure, so the caller can match the reply to the
                // ride it cancelled.
                callback.onSuccess(rideId, responseData)
            }

            override fun onFailure(e: NetworkException?): Boolean {
                finishRequest()
                // The callback's Boolean goes back to the request unchanged.
                return callback.onFailure(e)
            }
        }))
    }

    abstract class Callback {
        abstract fun onSuccess(rideId: String, responseData: PrebookCancelRequest.ResponseData)
        /**
         * Callers need only override onSuccess; by default a failure returns false.
         */
        open fun onFailure(e: NetworkException?): Boolean = false
    }
}
