package com.zalretro.passenger.util.shared.help

import android.app.Activity
import android.content.Intent

object HelpOpener {

    /** The help centre screen (the support SDK's FAQ activity), started by name. */
    private const val HELP_ACTIVITY = "com.zendesk.sdk.support.SupportActivity"

    fun openHelp(activity: Activity?) {
        activity ?: return
        activity.startActivity(Intent().setClassName(activity, HELP_ACTIVITY))
    }
}
