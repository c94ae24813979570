/*
 * Fetches the passenger's profile, writes it into PassengerStore, and only then notifies the given
 * listener, so the listener already sees the updated store.
 */
package com.zalretro.passenger.controller.task.user

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.data.store.PassengerStore

/**
 * @name RetrieveProfileTask
 *
 * @description Reloads the passenger in the background and stores it before the listener is told.
 */
class RetrieveProfileTask(
        context: Context?,
        private val listener: RetrieveProfileRequest.Listener
) : BaseRequestController<RetrieveProfileRequest, RetrieveProfileRequest.ResponseData>(context) {

    fun execute() {
        // The request gets the private listener rather than the caller's, so the store is written
        // before the caller is told.
        sendRequest(RetrieveProfileRequest(getContext(), RetrieveProfileRequest.Parameters(), requestListener))
    }

    private val requestListener = object : RetrieveProfileRequest.Listener {
        override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
            // Only a reply that holds a passenger replaces the stored one; a null reply or a null
            // passenger keeps the previous one.
            data?.passenger?.let { PassengerStore.passenger = it }
            listener.onSuccess(data)
        }

        override fun onFailure(e: NetworkException?): Boolean = listener.onFailure(e)
    }
}
