/*
 * Turns an active pool driver lookup into a classic one with a single network request and forwards
 * the result to an optional listener. requestClassicLookup opens the request with startRequest,
 * builds parameters with the auto-pool flag set to true and a classic group configuration, then
 * sends them through requestListener. That listener closes the request with finishRequest before
 * passing either outcome on, so each start is paired with a finish. Crashlytics breadcrumbs record
 * the flags and the parameters before and after the ride's future time is applied.
 */
package com.zalretro.passenger.controller.action.booking.pool

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.pool.PoolLookupConvertToClassicRequest
import com.zalretro.passenger.data.error.ErrorCode
import com.zalretro.passenger.core.entity.configuration.GroupConfiguration
import com.zalretro.passenger.core.entity.ride.Ride
import com.zalretro.passenger.core.entity.type.RideType

/**
 * @name ConvertToClassicController
 *
 * *
 * @description Converts a pool driver lookup into a classic one.
 */
class ConvertToClassicController(context: Context,
                                 val listener: PoolLookupConvertToClassicRequest.Listener?) : BaseRequestController<PoolLookupConvertToClassicRequest, PoolLookupConvertToClassicRequest.ResponseData>(context) {

    /**
     * Sits between the network request and the outer listener so request bookkeeping happens
     * whether or not a listener was given.
     */
    private val requestListener = object : PoolLookupConvertToClassicRequest.Listener {
        override fun onSuccess(responseData: PoolLookupConvertToClassicRequest.ResponseData) {
            // The request is closed before the outer listener runs, so the controller's state is
            // already finished when it reacts.
            finishRequest()

            listener?.onSuccess(responseData)
        }

        override fun onFailure(ex: NetworkException?): Boolean {
            // Only a response error whose errno is 1027 is recorded as a non-fatal Crashlytics
            // exception; every other failure goes straight on.
            if (ex is ResponseErrorException) {
                if (ex.error.errno == 1027) {
                    Crashlytics.logException(ex)
                }
            }

            finishRequest()

            // Without a listener, the Listener interface's default onFailure decides the result.
            return listener?.onFailure(ex) ?: super.onFailure(ex)
        }

        override fun beforeExceptionDialogShown(error: ErrorCode): Boolean {
            // With no listener this answers true; the caller gives that value its meaning.
            return listener?.beforeExceptionDialogShown(error) ?: true
        }
    }


    /**
     * @fn requestClassicLookup(Ride)
     *
     * *
     * @description Request converting the pool driver lookup into a classic one.
     * *
     * @param convertToClassicRide The [Ride] whose future ride time is sent, or `null`.
     */
    fun requestClassicLookup(convertToClassicRide: Ride?) {
        Crashlytics.log(1027, "WL-135", "convertToClassicDriverLookup()")

        startRequest()

        //Build the request parameters.
        val flags = PoolLookupConvertToClassicRequest.Flags(true)
        Crashlytics.setString("flags.enableAutoPool=", flags.enableAutoPool.toString())
        val params = PoolLookupConvertToClassicRequest.Parameters(
                flags,
                GroupConfiguration(RideType.CLASSIC)
        )
        Crashlytics.setString("params#33", SplytApplication.jsonSerializer().toJson(params))
        // If the ride is null, selectedParams is set to null; if configuration is null, nothing is
        // assigned.
        params.configuration?.selectedParams = convertToClassicRide?.futureRideTime
        // The parameters are serialized a second time so the log holds both the before and after
        // state of selectedParams.
        Crashlytics.setString("params#37", SplytApplication.jsonSerializer().toJson(params))

        Crashlytics.log(1027, "WL-135", "sendRequest()")
        sendRequest(PoolLookupConvertToClassicRequest(getContext(), params, requestListener))
    }

}
