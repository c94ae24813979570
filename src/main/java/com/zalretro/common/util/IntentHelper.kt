/*
 * Builds intents that hand work to other apps and starts them through launch. launch catches
 * ActivityNotFoundException and logs a warning, so a missing handler never crashes the caller. Web
 * links use ACTION_VIEW. The store page first checks whether the market-scheme intent resolves and
 * otherwise opens the web page. Email parses a mailto string into recipient, subject and body
 * extras.
 */
package com.zalretro.common.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import com.zalretro.passenger.util.Logger

/**
 * Intents that leave the app: web pages, the store page, email and share.
 */
object IntentHelper {

    fun createIntent(uri: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    fun openUrl(activity: Activity?, url: String) {
        launch(activity, createIntent(url))
    }

    /**
     * Opens this app's store page in the store app, else on the web.
     */
    fun createIntentForPlayStore(activity: Activity?) {
        // A null activity does nothing, since its package name and package manager are needed.
        activity ?: return
        val market = createIntent("market://details?id=${activity.packageName}")
        if (market.resolveActivity(activity.packageManager) != null) {
            launch(activity, market)
        } else {
            openUrl(activity, "https://play.google.com/store/apps/details?id=${activity.packageName}")
        }
    }

    fun sendEmail(activity: Activity?, mailtoUrl: String) {
        val mailTo = MailTo.parse(mailtoUrl)
        // ACTION_SENDTO with a bare mailto URI keeps the choice to email apps, and the address
        // travels in EXTRA_EMAIL as a one-element array.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                .putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                .putExtra(Intent.EXTRA_TEXT, mailTo.body)
        launch(activity, intent)
    }

    fun launch(activity: Activity?, intent: Intent) {
        try {
            // A null activity makes this a no-op.
            activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.warn("No activity for $intent")
        }
    }
}
