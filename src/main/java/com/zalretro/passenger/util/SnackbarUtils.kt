/*
 * Anchors the snackbar to android.R.id.content; !! throws a NullPointerException when the activity
 * has no such view.
 */
package com.zalretro.passenger.util

import android.app.Activity
import android.support.design.widget.Snackbar
import android.view.View

object SnackbarUtils {
    /** Shows the message over the activity's content for the Snackbar duration given. */
    fun show(activity: Activity, messageRes: Int, duration: Int) {
        Snackbar.make(activity.findViewById<View>(android.R.id.content)!!, messageRes, duration).show()
    }
}
