/*
 * Gives the support library's contact form its subject line from a string resource. The resource
 * is read through the application object on every call, and the library's defaults cover the rest.
 */
package com.zalretro.passenger.util.shared.zendesk

import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication
import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration

/**
 * The contact form settings of general support requests.
 */
open class SupportFeedbackConfiguration : BaseZendeskFeedbackConfiguration() {

    override fun getRequestSubject(): String =
            SplytApplication.get().getString(R.string.zendesk_request_feedback_subject)
}
