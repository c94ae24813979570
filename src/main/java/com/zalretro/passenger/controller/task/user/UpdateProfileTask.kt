/*
 * Sends the profile changes, then chains a RetrieveProfileTask so that PassengerStore holds the
 * server's new copy before the caller hears of success. startRequest is called once here, and
 * finishRequest is called once at the end of whichever path finishes, so the loader stays up
 * across both requests.
 */
package com.zalretro.passenger.controller.task.user

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest

/**
 * @name UpdateProfileTask
 *
 * @description Sends the profile changes with the loader shown, then reloads the passenger, and hides
 * the loader before the listener is told.
 */
class UpdateProfileTask(
        context: Context?,
        private val listener: UpdateProfileRequest.Listener
) : BaseRequestController<UpdateProfileRequest, UpdateProfileRequest.ResponseData>(context) {

    fun execute(parameters: UpdateProfileRequest.Parameters) {
        startRequest()
        sendRequest(UpdateProfileRequest(getContext(), parameters, requestListener))
    }

    private val requestListener = object : UpdateProfileRequest.Listener {
        override fun onSuccess(request: UpdateProfileRequest, data: UpdateProfileRequest.ResponseData?) {
            // The caller hears of success only after this reload ends, and it gets the original
            // update request and data, not the reloaded profile.
            RetrieveProfileTask(getContext(), object : RetrieveProfileRequest.Listener {
                override fun onSuccess(profile: RetrieveProfileRequest.ResponseData?) {
                    finishRequest()
                    listener.onSuccess(request, data)
                }

                override fun onFailure(e: NetworkException?): Boolean {
                    finishRequest()
                    // A failed reload still hides the loader, and it returns false.
                    return false
                }
            }).execute()
        }

        override fun onFailure(e: NetworkException?): Boolean {
            finishRequest()
            return listener.onFailure(e)
        }
    }
}
