/*
 * Runs as a startup step that fetches the server configuration and copies it into process-wide
 * holders. run sends the request. On success each field is written into ApplicationState,
 * BookingConfiguration, AppInfo or AppConfig, and the step then reports COMPLETED. A failure
 * reports a status chosen by the type of the exception. canRetry always returns true, so the step
 * can be tried again after any failure.
 */
package com.zalretro.passenger.controller.action.step

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.RequestTimeoutException
import com.zalretro.passenger.controller.network.config.ConfigRequest
import com.zalretro.passenger.core.settings.AppConfig
import com.zalretro.passenger.model.data.app.config.AppInfo
import com.zalretro.passenger.model.model.ApplicationState
import com.zalretro.passenger.model.model.feature.BookingConfiguration

/**
 * @name ConfigController
 *
 * *
 * @description The step task that asks the server for the configuration and keeps whether the
 * passenger's area is out of service in [ApplicationState], and the partner's settings.
 */
internal class ConfigController(private val context: Context, delegate: StepTask.Callback) : StepTask(context, delegate) {

    /**
     * @fn canRetry()
     *
     * *
     * @description Retrieves whether or not the task should be tried after it's failed.
     * *
     * @return Always `true`: the configuration is always asked for.
     */
    override fun canRetry(): Boolean {
        return true
    }

    /**
     * @fn run()
     *
     * *
     * @description Sends the configuration request; reports *COMPLETED* once the answer is kept,
     * otherwise the failure (the standard error dialog shows).
     */
    override fun run() {
        ConfigRequest(context, ConfigRequest.Parameters(), object : ConfigRequest.Listener {
            override fun onSuccess(responseData: ConfigRequest.ResponseData) {
                ApplicationState.getInstance().isOutOfService = responseData.outOfService
                // The car options, pricing options and journey type overwrite the stored values
                // only when present, while the boolean flags are always overwritten.
                responseData.carOptions?.let { BookingConfiguration.carOptions = it }
                responseData.pricingOptions?.let { BookingConfiguration.pricingOptions = it }
                BookingConfiguration.isAllowPool = responseData.allowPool
                BookingConfiguration.isAllowBookingFuturePool = responseData.allowBookingFuturePool
                BookingConfiguration.isAllowPaymentOnBoard = responseData.allowPaymentOnBoard
                AppInfo.isReferralPromoCodeFeatureEnabled = responseData.referralPromoCodeEnabled
                responseData.journeyType?.let { AppConfig.journeyType = it }
                // This is reported last, after every value is stored.
                reportStatus(Status.COMPLETED)
            }

            override fun onFailure(ex: NetworkException?): Boolean {
                // A timeout maps to FAILED_NETWORK_TIMEOUT, and any other failure, including a
                // null exception, maps to EPIC_FAIL.
                reportStatus(if (ex is RequestTimeoutException) Status.FAILED_NETWORK_TIMEOUT else Status.EPIC_FAIL)
                // False marks the failure as not handled by this listener, which leaves the
                // request's default failure handling to run.
                return false
            }
        }).send()
    }
}
