package com.zalretro.common.util

import android.app.Activity
import android.content.Intent
import android.net.MailTo

object IntentHelper {

    /**
     * Starts an email to the mailto URL's recipient, with its subject and body.
     */
    fun sendEmail(activity: Activity?, mailtoUrl: String) {
        activity ?: return
        val mailTo = MailTo.parse(mailtoUrl)
        val intent = Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                .putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                .putExtra(Intent.EXTRA_TEXT, mailTo.body)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
