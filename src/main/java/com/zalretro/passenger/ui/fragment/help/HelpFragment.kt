/*
 * Offers three entries: FAQs, contact, and the list of the passenger's requests. Each opens only
 * after Zendesk support is set up for the current user. withSupport builds a
 * ZendeskSupportController per tap and runs the chosen opener from its success callback, or shows
 * an error message on failure. onResume records a screen view.
 */
package com.zalretro.passenger.ui.fragment.help

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.action.support.ZendeskSupportController
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.util.Messenger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import com.zendesk.sdk.requests.RequestActivity
import com.zendesk.sdk.support.SupportActivity
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

class HelpFragment : BaseFragment() {

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        val viewFaqs = rootView.findViewById<View>(R.id.view_faqs)!!
        val viewContactUs = rootView.findViewById<View>(R.id.view_contact_us)!!
        val viewTickets = rootView.findViewById<View>(R.id.view_tickets)!!

        // Each tap runs a fresh setup before opening; nothing is kept between taps.
        viewFaqs.setOnClickListener { withSupport { SupportActivity.Builder().show(activity) } }
        viewContactUs.setOnClickListener { withSupport { startContactZendesk() } }
        viewTickets.setOnClickListener { withSupport { startRequests() } }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so it is called again each time the user returns from one of the
        // support screens.
        AnalyticsTracker.trackScreen(R.string.anl_screen_help)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_help
    }

    override fun getTitle(): String {
        return getString(R.string.help_title)
    }

    /**
     * Returns a color resource id, not a color value.
     */
    override val statusBarColor: Int get() {
        return android.R.color.transparent
    }

    /* Private Methods */

    /** Sets support up for the passenger, then opens the entry; a failed setup is shown instead. */
    private fun withSupport(open: () -> Unit) {
        ZendeskSupportController(activity, object : ZendeskCallback<String>() {
            override fun onSuccess(result: String) = open()

            // On error the opener never runs; the user only sees the support setup failure
            // message.
            override fun onError(error: ErrorResponse) = Messenger.show(R.string.dialog_support_init_failed)
        }).setUser(user)
    }

    private fun startContactZendesk() {
        val intent = Intent(activity, ContactZendeskActivity::class.java)
        startActivity(intent)
    }

    private fun startRequests() {
        val intent = Intent(activity, RequestActivity::class.java)
        startActivity(intent)
    }
}
