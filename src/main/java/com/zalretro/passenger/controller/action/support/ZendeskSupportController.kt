/*
 * Initializes the Zendesk SDK from string resources, then sets custom fields, contact
 * configuration and the current user's identity. setUser stores the user and starts
 * initialization. initZendesk opens the request, and every outcome closes it again with
 * finishRequest. The SDK reports back through zendeskCallback: on success applyConfig reports
 * success only when a user is present, and otherwise reports an error. hasUser and applyIdentity
 * are open so subclasses can change where the user comes from.
 */
package com.zalretro.passenger.controller.action.support

import android.content.Context
import com.zalretro.common.model.Request
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.config.ConfigRequest
import com.zalretro.passenger.core.config.DebugSettings
import com.zalretro.passenger.util.IdentityUtils
import com.zalretro.passenger.util.shared.zendesk.SupportFeedbackConfiguration
import com.zendesk.logger.Logger
import com.zendesk.sdk.network.impl.ZendeskConfig
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ErrorResponseAdapter
import com.zendesk.service.ZendeskCallback

/**
 * @name ZendeskSupportController
 *
 * *
 * @description Initializes the Zendesk SDK and sets the identity of the current user.
 */
open class ZendeskSupportController(context: Context,
                                    val callback: ZendeskCallback<String>?) : BaseRequestController<ConfigRequest, ConfigRequest.ResponseData>(context) {

    /**
     * Set only by setUser; read by hasUser and applyIdentity.
     */
    private var user: Request? = null

    private val zendeskCallback = object : ZendeskCallback<String>() {
        override fun onSuccess(result: String) {
            applyConfig(result)
        }

        override fun onError(error: ErrorResponse) {
            // On an SDK error the request is closed before the callback hears of it.
            finishRequest()
            callback?.onError(error)
        }
    }

    fun setUser(user: Request?) {
        this.user = user
        initZendesk(getContext())
    }

    protected fun initZendesk(context: Context?) {
        startRequest()

        if (context != null) {
            ZendeskConfig.INSTANCE.init(context,
                    context.getString(R.string.zendesk_url), context.getString(R.string.zendesk_appid),
                    context.getString(R.string.zendesk_oauth), zendeskCallback)
        } else {
            // With no context the SDK is never called; the request is closed and an error is
            // reported at once.
            finishRequest()
            callback?.onError(ErrorResponseAdapter("Failed to init. Zendesk - could not load strings from context."))
        }
    }

    private fun applyConfig(result: String) {
        if (hasUser()) {
            if (DebugSettings.isDebugEnabled()) {
                Logger.setLoggable(true)
            }

            //Clear the custom fields.
            ZendeskConfig.INSTANCE.setCustomFields(ArrayList())

            //Add additional information to Zendesk.
            ZendeskConfig.INSTANCE.setContactConfiguration(SupportFeedbackConfiguration())

            //Log in a particular user.
            applyIdentity()

            callback?.onSuccess(result)
        } else {
            callback?.onError(ErrorResponseAdapter("Failed to init. Zendesk - Null user."))
        }

        // In both branches the request is closed after the callback runs, unlike the error paths,
        // where it is closed first.
        finishRequest()
    }

    protected open fun hasUser(): Boolean {
        return user != null
    }

    protected open fun applyIdentity() {
        // The non-null assertion relies on hasUser having returned true in applyConfig.
        ZendeskConfig.INSTANCE.setIdentity(IdentityUtils.createIdentity(user!!))
    }
}
