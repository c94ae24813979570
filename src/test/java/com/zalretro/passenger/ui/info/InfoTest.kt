/*
 * Drives the about, legal, feedback and help screens through Robolectric against the stub server.
 * The tests check what each screen shows and which activities or support requests it produces.
 * Each test first resets the app-wide support configuration and signs in a passenger, so any
 * identity or filed request seen later comes only from that test. The helpers read the fragment in
 * the shared container, collect every visible text from the view tree, and read the latest alert
 * dialog's message. Fragment swaps and support setup land asynchronously, so the tests wait for
 * them instead of expecting them at once.
 */
package com.zalretro.passenger.ui.info

import android.app.AlertDialog
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.ui.activity.about.AboutActivity
import com.zalretro.passenger.ui.activity.help.HelpActivity
import com.zalretro.passenger.ui.fragment.info.AboutFragment
import com.zalretro.passenger.ui.fragment.info.FeedbackFragment
import com.zalretro.passenger.ui.fragment.info.LegalFragment
import com.zalretro.passenger.ui.fragment.info.LegalWebFragment
import com.zalretro.passenger.ui.view.ExpandableViewWrapper
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import com.zendesk.sdk.model.access.AnonymousIdentity
import com.zendesk.sdk.network.impl.ZendeskConfig
import com.zendesk.sdk.requests.RequestActivity
import com.zendesk.sdk.support.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class InfoTest : ServerTest() {

    @Before
    fun setUp() {
        // Resetting first keeps state that an earlier test left in the support singleton, such as
        // its identity or filed requests, from leaking into this test and satisfying the waits
        // below too early.
        ZendeskConfig.INSTANCE.reset()
        signIn("anna@example.com")
    }

    /**
     * This is whatever fragment currently occupies the single container. The tests compare its
     * type to follow navigation between the info screens.
     */
    private fun AboutActivity.shown() = fragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Asks the activity to swap in the feedback form, then waits, because the swap lands
     * asynchronously. Once the wait passes, the cast cannot fail.
     */
    private fun AboutActivity.openFeedback(): FeedbackFragment {
        showFeedback()
        waitFor { shown() is FeedbackFragment }
        return shown() as FeedbackFragment
    }

    /**
     * Walks the tree depth-first from the window's root and gathers the text of every TextView in
     * layout order. Other leaf views add nothing, so assertions can match exact visible strings.
     */
    private fun android.app.Activity.texts(): List<String> {
        fun collect(view: android.view.View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
            else -> emptyList()
        }
        return collect(window.decorView)
    }

    /**
     * Returns null when no dialog has been shown yet or the latest one is not a framework
     * AlertDialog, so a wait on it simply keeps polling.
     */
    private fun dialogMessage(): String? =
            (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() }

    @Test
    fun aboutShowsTheVersionAndOpensEachRow() {
        val about = start(AboutActivity::class.java)
        assertTrue(about.shown() is AboutFragment)
        // Fails at once with a null-pointer error if the version row is missing from the layout.
        val version = about.findViewById<android.view.View>(R.id.ttv_wrapper_version)!!
        assertTrue(about.texts().contains("Version 1.0"))
        // Tapping the version row reveals extra build text that begins with the server host, so
        // the check matches only that prefix.
        version.performClick()
        assertTrue(about.texts().any { it.startsWith("127.0.0.1 (") })

        // Each link row should start a view intent whose data is the configured page. Each check
        // reads the intent started by the tap just before it, so taps and checks must stay paired
        // in this order.
        about.click(R.id.view_website)
        assertEquals("https://www.example.com", nextStarted(about)?.dataString)
        about.click(R.id.view_twitter)
        assertEquals("https://twitter.com/example", nextStarted(about)?.dataString)
        about.click(R.id.view_playstore)
        assertEquals("https://play.google.com/store/apps/details?id=com.zalretro.passenger", nextStarted(about)?.dataString)
        about.click(R.id.view_facebook)
        assertEquals("https://www.facebook.com/123456789", nextStarted(about)?.dataString)
        // The legal row navigates inside the same activity rather than starting a new one, so the
        // test waits on the container.
        about.click(R.id.view_legal)
        waitFor { about.shown() is LegalFragment }
    }

    @Test
    fun legalRowsOpenTheirPagesAndMailLinksOpenMail() {
        val about = start(AboutActivity::class.java)
        about.showLegal()
        waitFor { about.shown() is LegalFragment }
        val list = about.findViewById<LinearLayout>(R.id.fragment_legal_list)!!
        // Only LinearLayout children count as rows, and each row's first child holds its title.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<LinearLayout>()
        assertEquals(listOf("Terms of service", "Terms and conditions", "Terms of sale", "App terms of use", "Privacy policy",
                "Acceptable use policy", "End user licence agreement", "Third-party licences"),
                rows.map { (it.getChildAt(0) as TextView).text.toString() })

        // Index 4 is the privacy policy row in the order asserted above.
        rows[4].performClick()
        waitFor { about.shown() is LegalWebFragment }
        val page = about.shown() as LegalWebFragment
        assertEquals("Privacy policy", about.supportActionBar!!.title)
        // The page URL is built from the stub server's base URL plus a static path.
        assertEquals(server.url + "static/legal/privacy.html", page.webPageConfig?.url)
        // The handler claims a mailto link and turns it into a send-to intent addressed to the
        // link's recipient. An ordinary web link returns false and is left to the web view.
        assertTrue(page.urlHandler.handleUrl("mailto:legal@example.com?subject=Privacy"))
        val mail = nextStarted(about)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("legal@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertFalse(page.urlHandler.handleUrl("https://www.example.com"))
    }

    @Test
    fun feedbackIsFiledForThePassenger() {
        val about = start(AboutActivity::class.java)
        val feedback = about.openFeedback()
        // The form sets up the support identity asynchronously from the signed-in account, so the
        // test waits before reading it.
        waitFor { ZendeskConfig.INSTANCE.identity != null }
        assertEquals("anna@example.com", (ZendeskConfig.INSTANCE.identity as AnonymousIdentity).email)

        about.type(R.id.text_suggestion, "More cars at night, please")
        about.click(R.id.button_send)
        // After a successful send, the form is removed and the about fragment returns in the
        // container.
        waitFor { about.shown() is AboutFragment }
        assertFalse(feedback.isAdded)
        // single() also proves that one send filed exactly one request, with the fixed subject and
        // the typed text.
        val request = ZendeskConfig.INSTANCE.requests.single()
        assertEquals("App feedback", request.subject)
        assertEquals("More cars at night, please", request.description)
        assertEquals("anna@example.com", request.email)
    }

    @Test
    fun emptyFeedbackSendsNothing() {
        val about = start(AboutActivity::class.java)
        about.openFeedback()
        waitFor { ZendeskConfig.INSTANCE.identity != null }
        // Sending with the suggestion left blank should only raise a dialog; the form stays and no
        // request is filed.
        about.click(R.id.button_send)
        waitFor { dialogMessage() == "Please write your feedback first." }
        assertTrue(about.shown() is FeedbackFragment)
        assertTrue(ZendeskConfig.INSTANCE.requests.isEmpty())
    }

    @Test
    fun supportInitFailureClosesFeedback() {
        // With support unreachable, opening feedback shows a toast and falls back to the about
        // fragment, and no identity is ever set.
        ZendeskConfig.INSTANCE.setReachable(false)
        val about = start(AboutActivity::class.java)
        about.showFeedback()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        waitFor { about.shown() is AboutFragment }
        assertEquals("Support is not available right now. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, ZendeskConfig.INSTANCE.identity)
    }

    /** Taps the Help entry and starts the screen it opens once support is set up. */
    private fun <T : android.app.Activity> HelpActivity.open(id: Int, type: Class<T>): T {
        // The tap only queues the support screen. Peeking leaves the queued intent in place, so
        // its target class can be checked before nextStarted hands it to start.
        click(id)
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        assertEquals(type.name, shadowOf(this).peekNextStartedActivity().component?.className)
        return start(type, nextStarted(this))
    }

    @Test
    fun helpOpensFaqsContactAndTicketsInAFreshSession() {
        val help = start(HelpActivity::class.java)
        // The last text on the support screen carries the FAQ link line.
        assertEquals("FAQs at https://support.example.com", help.open(R.id.view_faqs, SupportActivity::class.java).texts().last())
        val contact = help.open(R.id.view_contact_us, ContactZendeskActivity::class.java)
        // Fills the contact form's edit field and presses its positive button. The activity
        // finishing marks the submission, and the one filed request carries the signed-in email.
        contact.type(android.R.id.edit, "Where is my driver?")
        contact.click(android.R.id.button1)
        waitFor { contact.isFinishing }
        assertEquals("anna@example.com", ZendeskConfig.INSTANCE.requests.single().email)
        // Opening tickets last shows that one help screen can start each support entry in turn.
        help.open(R.id.view_tickets, RequestActivity::class.java)
    }

    @Test
    fun helpSaysWhenSupportCannotBeSetUp() {
        ZendeskConfig.INSTANCE.setReachable(false)
        val help = start(HelpActivity::class.java)
        // With support unreachable, the tap only toasts. Nothing is started, which nextStarted
        // returning null confirms.
        help.click(R.id.view_faqs)
        waitFor { ShadowToast.getTextOfLatestToast() == "Support is not available right now. Please try again later." }
        assertEquals(null, nextStarted(help))
    }

    @Test
    fun hintsExpandTheFirstAndATapFlipsBoth() {
        // The hints intent opens the help activity on its hints content rather than the help list.
        val hints = start(HelpActivity::class.java, HelpActivity.createHintsIntent(SplytApplication.get()))
        val wrapper = hints.findViewById<ExpandableViewWrapper>(R.id.fragment_hint_expandable_wrapper)!!
        assertEquals(listOf(true, false), wrapper.items.map { it.isExpanded })
        // Tapping the second item's header expands it and collapses the first, so only one item
        // stays open at a time.
        wrapper.items[1].getChildAt(0).performClick()
        assertEquals(listOf(false, true), wrapper.items.map { it.isExpanded })
        assertTrue(hints.texts().contains("How is my fare calculated?"))
    }
}
