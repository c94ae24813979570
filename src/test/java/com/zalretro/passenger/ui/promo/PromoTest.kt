/*
 * Covers the promo code screens: forwarding from the entry screen, the code list, adding and
 * refusing codes, the modal entry, the free-rides referral page and the help menu. Entry intents
 * are built by the real PromoCodeActivity.start from a throwaway caller, so each test starts the
 * screen exactly as the app would. Text on screen is found by walking the view tree, and
 * server-side effects are checked through the server's tables. The support config and the stored
 * referral code are reset before each test, because cases change them and they would otherwise
 * leak into the next one.
 */
package com.zalretro.passenger.ui.promo

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Parcel
import android.support.v4.graphics.ColorUtils
import android.support.v7.app.ActionBar
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.model.promocode.PromoCode
import com.zalretro.passenger.ui.activity.modal.EnterPromoCodeActivity
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity.PromoCodeScreen
import com.zalretro.passenger.ui.activity.promocode.PromoCodeListActivity
import com.zalretro.passenger.util.PreferencesUtils
import com.zalretro.passenger.util.ReferralStore
import com.zalretro.passenger.util.shared.dialog.AppDialog
import com.zalretro.passenger.util.shared.dialog.PromoCodeSuccessDialog
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import com.zendesk.sdk.network.impl.ZendeskConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PromoTest : ServerTest() {

    private val app: Context
        get() = SplytApplication.get()

    @Before
    fun reset() {
        // One test turns support off, so the shared config is reset before each test.
        ZendeskConfig.INSTANCE.reset()
        // Clears any referral code left by an earlier test, so the referral page has to load it
        // again.
        PreferencesUtils.setReferralPromoCode(null)
    }

    private fun promoIntent(state: PromoCodeScreen): Intent {
        // A bare activity is enough to call the real start helper and capture the intent it
        // produces.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PromoCodeActivity.start(caller, state)
        return nextStarted(caller)!!
    }

    private fun Activity.texts(): List<String> {
        // Walks the tree depth-first and collects the text of every TextView, including buttons.
        fun collect(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
            else -> emptyList()
        }
        return collect(window.decorView)
    }

    private fun Activity.submitCode(code: String) {
        type(R.id.promo_edit_text, code)
        // Submits through the keyboard's done action, which is how the add screen sends the code.
        findViewById<EditText>(R.id.promo_edit_text)!!.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * Null while the error title is hidden, so waits only match a message that is shown.
     */
    private fun errorText(activity: Activity) = activity.findViewById<TextView>(R.id.promo_error_title)!!
            .takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** The title is dark on the light toolbar colour, beside the back arrow. */
    private fun assertToolbar(screen: PromoCodeListActivity, title: String, color: String) {
        val toolbar = screen.findToolbar()!!
        assertEquals(android.graphics.Color.parseColor(color), (toolbar.background as ColorDrawable).color)
        // single fails unless exactly one toolbar child is a TextView with this title.
        val titleView = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is TextView && it.text == title }
        // A luminance below 0.2 counts as dark text on the light background.
        assertTrue(ColorUtils.calculateLuminance((titleView as TextView).currentTextColor) < 0.2)
        // Checks that the home-as-up bit is set in the display options, which shows the back
        // arrow.
        assertTrue(screen.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
    }

    /**
     * Lists the codes linked to one passenger, read from the server's join table.
     */
    private fun codesOf(passengerId: String) =
            server.list("passenger_promo_codes").filter { it.get("passenger_id").asString == passengerId }.map { it.get("code").asString }

    @Test
    fun promoScreenWithCodesOpensTheListWithUsageAndStatus() {
        signIn("anna@example.com")
        // A passenger who already has codes is forwarded straight to the list, and the entry
        // screen finishes.
        val promo = start(PromoCodeActivity::class.java, promoIntent(PromoCodeScreen.STATE_NONE))
        waitFor { promo.isFinishing }
        val listIntent = nextStarted(promo)!!
        assertEquals(PromoCodeListActivity::class.java.name, listIntent.component?.className)

        val list = start(PromoCodeListActivity::class.java, listIntent)
        waitFor { list.texts().contains("RIDE5") }
        // Each row shows how many of its uses have been taken and its status.
        assertTrue(list.texts().containsAll(listOf("10 of 50 taken", "Active")))
        assertToolbar(list, "Promo codes", "#FFFFFF")
        list.window.decorView.findTextView("Add")!!.performClick()
        val add = nextStarted(list)!!
        assertEquals(PromoCodeActivity::class.java.name, add.component?.className)
    }

    @Test
    fun aDiscountCodeKeepsItsCapThroughAParcel() {
        // amount and maximumDiscount are 20 and 500; the discount cap must survive the parcel
        // round trip.
        val code = PromoCode().apply { promocodeType = PromoCode.PromoCodeType.DISCOUNT; amount = 20; maximumDiscount = 500 }
        // The read position is rewound to 0 so that CREATOR reads from the first written byte.
        val parcel = Parcel.obtain().apply { code.writeToParcel(this, 0); setDataPosition(0) }
        val copy = PromoCode.CREATOR.createFromParcel(parcel)
        assertEquals(listOf<Any?>(PromoCode.PromoCodeType.DISCOUNT, 20, 500), listOf(copy.promocodeType, copy.amount, copy.maximumDiscount))
    }

    @Test
    fun emptyListShowsTheAddInputAndFreeRides() {
        signIn("ben@example.com")
        startUp()
        val promo = start(PromoCodeActivity::class.java, promoIntent(PromoCodeScreen.STATE_NONE))
        // A passenger with no codes stays on the entry screen, which shows the add input and the
        // free-rides button.
        waitFor { promo.findViewById<View>(R.id.add_promocode)!!.visibility == View.VISIBLE }
        assertTrue(!promo.isFinishing)
        assertEquals(View.VISIBLE, promo.findViewById<View>(R.id.get_free_rides)!!.visibility)
        promo.click(R.id.get_free_rides)
        assertEquals(PromoCodeListActivity::class.java.name, nextStarted(promo)?.component?.className)
        promo.click(R.id.add_promocode)
        waitFor { promo.findViewById<View>(R.id.promo_edit_text) != null }
    }

    @Test
    fun addingACodeShowsSuccessThenTheList() {
        signIn("ben@example.com")
        val add = start(PromoCodeActivity::class.java, promoIntent(PromoCodeScreen.STATE_ADD_CODE))
        add.submitCode("WELCOME10")
        waitFor { (ShadowDialog.getLatestDialog() as? AppDialog)?.isShowing == true }
        assertEquals(listOf("WELCOME10"), codesOf("p2"))
        // After this application the code's applied count on the server reads 4.
        assertEquals(4, server.list("promo_codes")[0].getAsJsonObject("stats").get("applied_count").asInt)

        // button1 is the dialog's positive button; pressing it closes the add screen and opens the
        // list.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1)!!.performClick()
        waitFor { add.isFinishing }
        assertEquals(PromoCodeListActivity::class.java.name, nextStarted(add)?.component?.className)
    }

    @Test
    fun aRefusedCodeShowsTheServerMessageInline() {
        signIn("anna@example.com")
        val add = start(PromoCodeActivity::class.java, promoIntent(PromoCodeScreen.STATE_ADD_CODE))
        add.submitCode("SUMMER19")
        waitFor { errorText(add) == "This promo code has expired" }
        // A refused code shows the server's message inline and adds nothing, so only RIDE5
        // remains.
        assertEquals(listOf("RIDE5"), codesOf("p1"))
    }

    @Test
    fun modalSubmitsOrHandsBackTheCode() {
        signIn("ben@example.com")
        // With a code and the flag set to true, the modal submits the code to the server itself.
        val submit = start(EnterPromoCodeActivity::class.java, EnterPromoCodeActivity.createIntent(app, "RIDE5", true))
        submit.click(R.id.promo_button_next)
        waitFor { ShadowDialog.getLatestDialog() is PromoCodeSuccessDialog }
        assertEquals(listOf("RIDE5"), codesOf("p2"))
        ShadowDialog.getLatestDialog().dismiss()
        waitFor { submit.isFinishing }

        val requests = server.requests.size
        // With no code and the flag set to false, the modal only hands back what was typed.
        val handBack = start(EnterPromoCodeActivity::class.java, EnterPromoCodeActivity.createIntent(app, null, false))
        handBack.type(R.id.promo_text_code, "FRIEND")
        handBack.click(R.id.promo_button_next)
        assertTrue(handBack.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(handBack).resultCode)
        val result = ArgumentReader.read<EnterPromoCodeActivity.PromoCodeResult>(shadowOf(handBack).resultIntent)
        assertEquals("FRIEND", result?.promoCode)
        // The request count is unchanged, which proves that the hand-back path sent nothing.
        assertEquals(requests, server.requests.size)
    }

    @Test
    fun freeRidesShowsSharesAndCopiesTheReferralCode() {
        signIn("anna@example.com")
        startUp()
        val promo = start(PromoCodeActivity::class.java, promoIntent(PromoCodeScreen.STATE_NONE))
        waitFor { promo.isFinishing }
        val rides = start(PromoCodeListActivity::class.java, nextStarted(promo))
        assertEquals(View.VISIBLE, rides.findViewById<View>(R.id.get_free_rides)!!.visibility)
        rides.click(R.id.get_free_rides)
        waitFor { rides.findViewById<TextView>(R.id.personal_code)?.text?.isNotEmpty() == true }
        val code = rides.findViewById<TextView>(R.id.personal_code)!!.text.toString()
        // The referral code comes from the server and is also kept in ReferralStore.
        assertEquals("ANNA-P1-1000", code)
        assertEquals(code, ReferralStore.code)
        assertToolbar(rides, "Get free rides", "#F7F7F7")

        rides.click(R.id.send_invite)
        val chooser = nextStarted(rides)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share chooser wraps an intent whose subject is the referral code.
        assertEquals(code, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_SUBJECT))
        rides.click(R.id.btn_copy)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Opens the rides page a second time, through the entry screen in its rides state.
        val again = start(PromoCodeListActivity::class.java, promoIntent(PromoCodeScreen.STATE_RIDES).let {
            start(PromoCodeActivity::class.java, it).let { p -> nextStarted(p) }
        })
        assertEquals(code, again.findViewById<TextView>(R.id.personal_code)!!.text.toString())
        // Only one referral request was made, so the second page reused the stored code.
        assertEquals(1, server.requests.count { it == "GET /promocodes/referral" })
    }

    @Test
    fun promoHelpOpensContactOrTellsOfTheFailure() {
        signIn("anna@example.com")
        val add = start(PromoCodeActivity::class.java, promoIntent(PromoCodeScreen.STATE_ADD_CODE))
        shadowOf(add).clickMenuItem(R.id.menu_promo_help)
        waitFor { shadowOf(add).peekNextStartedActivity() != null }
        assertEquals(ContactZendeskActivity::class.java.name, nextStarted(add)?.component?.className)

        // With support unreachable, the same menu item shows a toast instead of starting an
        // activity.
        ZendeskConfig.INSTANCE.setReachable(false)
        shadowOf(add).clickMenuItem(R.id.menu_promo_help)
        waitFor { ShadowToast.getTextOfLatestToast() == "Support is not available right now. Please try again later." }
    }

    /**
     * Depth-first search that returns the first view whose text matches exactly, or null.
     */
    private fun View.findTextView(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findTextView(text) }
        else -> null
    }
}
