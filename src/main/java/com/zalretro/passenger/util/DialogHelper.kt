/*
 * Two dialog helpers: an OK-only alert that does nothing for a null or finishing activity, and a
 * reflective factory that needs a public constructor taking a Context, else getConstructor throws
 * NoSuchMethodException.
 */
package com.zalretro.passenger.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

object DialogHelper {

    /**
     * Shows an alert with an OK button; nothing when the activity is gone.
     */
    fun show(activity: Activity?, title: String, message: String) {
        if (activity == null || activity.isFinishing) return
        // The OK button has no listener, so it only dismisses the alert.
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    /**
     * A dialog of the given class for the activity, not shown yet.
     */
    fun <T : Dialog> show(activity: Activity, dialogClass: Class<T>): T =
            dialogClass.getConstructor(Context::class.java).newInstance(activity)
}
