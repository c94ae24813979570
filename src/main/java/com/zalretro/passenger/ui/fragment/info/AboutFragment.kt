/*
 * Shows the app's about screen, where six link rows each open a website, a social page, the store
 * listing or a legal or feedback screen, and a version line is built from build and connection
 * settings. bindViews must run first: it assigns every lateinit field, then attaches one shared
 * click listener to all six rows. When a row is tapped, the listener finds it by reference
 * comparison and either calls the hosting AboutActivity or launches an intent. onResume logs the
 * screen view and pushes the transparent status bar colour to AboutActivity.
 */
package com.zalretro.passenger.ui.fragment.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.IntentHelper
import com.zalretro.common.view.TapTextViewWrapper
import com.zalretro.passenger.R
import com.zalretro.passenger.config.connection.ConnectionSettings
import com.zalretro.passenger.ui.activity.about.AboutActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.util.AppVersion
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class AboutFragment : BaseFragment() {

    private lateinit var textWebsite: TextView

    private lateinit var tapTextViewWrapper: TapTextViewWrapper

    /**
     * Assigned in bindViews; clickListener compares the tapped view against these exact references
     * to choose an action.
     */
    private lateinit var viewFeedback: View
    private lateinit var viewLegal: View
    private lateinit var viewWebsite: View
    private lateinit var viewTwitter: View
    private lateinit var viewFacebook: View
    private lateinit var viewRatePlayStore: View

    /**
     * Read from string resources in bindViews, so any click on the website or Twitter row must
     * come after binding.
     */
    private lateinit var websiteUrl: String
    private lateinit var twitterUrl: String

    override fun getLayoutId(): Int
        = R.layout.fragment_about

    override fun getTitle(): String
        = getString(R.string.about_title) ?: ""

    override val statusBarColor: Int
        get() = android.R.color.transparent

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_about)

        // Copied into a local so the type check below can smart-cast it; the activity property
        // itself is not stable enough to smart-cast.
        val activity = activity
        if (activity is AboutActivity) {
            activity.updateStatusBarColour(statusBarColor)
        }
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        // Each `!!` throws if the layout lacks that id, so the layout must contain all eight ids.
        textWebsite = findTextView(R.id.text_website)!!
        tapTextViewWrapper = rootView.findViewById<TapTextViewWrapper>(R.id.ttv_wrapper_version)!!
        viewLegal = rootView.findViewById<View>(R.id.view_legal)!!
        viewWebsite = rootView.findViewById<View>(R.id.view_website)!!
        viewTwitter = rootView.findViewById<View>(R.id.view_twitter)!!
        viewFeedback = rootView.findViewById<View>(R.id.view_feedback)!!
        viewFacebook = rootView.findViewById<View>(R.id.view_facebook)!!
        viewRatePlayStore = rootView.findViewById<View>(R.id.view_playstore)!!

        // All six rows share one listener instance; adding a row means listing it here and adding
        // a branch in clickListener.
        val clickViews = arrayOf(viewWebsite, viewLegal, viewFeedback, viewTwitter, viewRatePlayStore, viewFacebook)
        for (view in clickViews) {
            view.setOnClickListener(clickListener)
        }

        websiteUrl = getString(R.string.app_website)
        twitterUrl = getString(R.string.twitter_url)

        textWebsite.text = getString(R.string.app_website_text)

        val appVersion = AppVersion.versionInfo
        // Produces two entries, first the localised version label plus the app version, then the
        // connection domain with build type and build number, e.g. "<domain> (release-123)".
        val version = listOf(
                "${getString(R.string.generic_version)} ${appVersion.appVersion}",
                "${ConnectionSettings.splytConnectionURL.domain} (${AppVersion.buildType}-${appVersion.buildNumber})")

        tapTextViewWrapper.textValues = version
        tapTextViewWrapper.setOnPositionChangedListener(versionInfoClick)
    }

    // Prefers the installed Facebook app and falls back to the web page.
    fun buildFacebookIntent(context: Context): Intent {
        val facebookPageID = context.getString(R.string.app_facebook_page_id)
        try {
            val packageManager = context.packageManager
            packageManager.getPackageInfo("com.facebook.katana", 0)
            val intent: Intent = IntentHelper.createIntent("fb://page/$facebookPageID")
            if (intent.resolveActivity(packageManager) != null) {
                return intent
            }
        } catch (e: Exception) {
            Logger.log(false, "Unable to resolve Facebook app. activity, will default to Web link", e)
        }

        return IntentHelper.createIntent("https://www.facebook.com/$facebookPageID")
    }

    /**
     * Wraps the private method as a function value for the wrapper's listener; the position is not
     * used, and every change is recorded as the same analytics event.
     */
    private val versionInfoClick: ((position: Int) -> Unit) = { onVersionInfoClick(it) }


    private fun onVersionInfoClick(position: Int) {
        AnalyticsTracker.trackEvent(R.string.anl_event_version_info)
    }

    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Returns with no action for every row, including the URL rows, when the host is not
            // an AboutActivity.
            val about = activity as? AboutActivity ?: return

            if (view == viewWebsite) {
                IntentHelper.openUrl(activity, websiteUrl)

            } else if (view == viewLegal) {
                about.showLegal()

            } else if (view == viewFeedback) {
                about.showFeedback()

            } else if (view == viewTwitter) {
                IntentHelper.openUrl(activity, twitterUrl)

            } else if (view == viewRatePlayStore) {
                // The store and Facebook rows log an analytics event before acting; the other rows
                // do not.
                AnalyticsTracker.trackEvent(R.string.anl_event_view_on_store)
                IntentHelper.createIntentForPlayStore(activity)
            } else if (view == viewFacebook) {
                AnalyticsTracker.trackEvent(R.string.anl_event_view_on_facebook)
                val intent = buildFacebookIntent(activity)
                startActivity(intent)
            }
        }
    }
}
