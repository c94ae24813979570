/*
 * Launches the help centre through the support library's activity builder, from the given
 * activity.
 */
package com.zalretro.passenger.util.shared.help

import android.app.Activity
import com.zendesk.sdk.support.SupportActivity

object HelpOpener {

    /**
     * Opens the help centre; a null activity does nothing.
     */
    fun openHelp(activity: Activity?) {
        activity ?: return
        SupportActivity.Builder().show(activity)
    }
}
