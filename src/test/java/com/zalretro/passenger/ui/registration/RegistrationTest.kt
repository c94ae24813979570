/*
 * Drives the passenger sign-up flow end to end against the stub server: the email, password and
 * phone form, the SMS code step, the resend and call-back countdowns, the Facebook path, the
 * country picker, the old form and the back button. Each test starts activities through the
 * ServerTest helpers. It feeds input by view id and then waits for the app's asynchronous server
 * calls to show up as views, dialogs, started intents or server records. The app's state is read
 * back from PassengerStore, and the server's from its passenger and phone-code tables. The codes a
 * test types are read from the server's phone-code table, keyed by the full number.
 */
package com.zalretro.passenger.ui.registration

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.FacebookLogin
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity
import com.zalretro.passenger.ui.activity.old.OldRegistrationActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.activity.registration.SignUpActivity
import com.zalretro.passenger.ui.view.registration.PinCodeView
import com.zalretro.passenger.ui.view.toolbar.SplytSearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.phoneCodes
import stubs.server.str
import java.time.Duration

class RegistrationTest : ServerTest() {

    /**
     * Returns null when no dialog has been shown or the latest one is not a framework AlertDialog,
     * so a wait on a message text just keeps polling until the right dialog appears.
     */
    private fun dialogMessage(): String? =
            (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Advances the main looper's clock, so delayed posts such as the countdown ticks run without
     * real waiting.
     */
    private fun waitSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Fills the form (the default country is the locale's, United States, +1) and goes to the code step. */
    private fun signUp(email: String = "dan@example.com"): RegistrationActivity {
        // With the default +1 prefix, the phone 5550123456 becomes "+1 5550123456" in the intro
        // text and "+15550123456" as the key of the server's phone-code table.
        val registration = start(RegistrationActivity::class.java)
        registration.type(R.id.email_edit_text, email)
        registration.type(R.id.password_edit_text, "secret9")
        registration.type(R.id.phone_number, "5550123456")
        registration.click(R.id.registration_button_next)
        return registration
    }

    private fun RegistrationActivity.enterCode(code: String) {
        // The keypad only appears after the content view is tapped, and the assertion checks that
        // this tap brought it up.
        click(R.id.content_view)
        val keypad = findViewById<View>(R.id.view_number_keypad)!!
        assertTrue(keypad.isShown)
        // Each keypad key is found by a tag equal to its digit character, so "042…" taps the keys
        // tagged "0", "4" and "2" in order.
        code.forEach { keypad.findViewWithTag<View>(it.toString()).performClick() }
    }

    @Test
    fun signUpThenRightCodeSignsInAndOpensBooking() {
        val registration = signUp()
        waitFor { registration.findViewById<View>(R.id.pin_code_view) != null }
        assertEquals("Enter the 6-digit code we sent to +1 5550123456", registration.text(R.id.text_intro))
        // The server holds the new account in PHONE_VERIFICATION until the right code arrives, and
        // then moves it to ACTIVE.
        assertEquals("PHONE_VERIFICATION", server.passenger("dan@example.com")!!.str("status"))

        registration.enterCode(server.phoneCodes.str("+15550123456")!!)
        waitFor { registration.isFinishing }
        assertEquals(BookingActivity::class.java.name, nextStarted(registration)?.component?.className)
        assertEquals(Passenger.Status.ACTIVE, PassengerStore.passenger.status)
        assertEquals("ACTIVE", server.passenger("dan@example.com")!!.str("status"))
    }

    @Test
    fun aTakenEmailShowsTheServerMessage() {
        val registration = signUp("anna@example.com")
        waitFor { dialogMessage() == "An account with this email already exists" }
        assertEquals(null, registration.findViewById<View>(R.id.pin_code_view))
    }

    @Test
    fun invalidEmailSendsNothing() {
        val registration = start(RegistrationActivity::class.java)
        registration.type(R.id.email_edit_text, "not-an-email")
        registration.type(R.id.password_edit_text, "secret9")
        assertFalse(registration.findViewById<View>(R.id.registration_button_next)!!.isEnabled)
        registration.click(R.id.registration_button_next)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun wrongCodeVibratesAndClearsThePin() {
        val registration = signUp()
        waitFor { registration.findViewById<View>(R.id.pin_code_view) != null }
        // Guarantees a wrong code: if the real code happens to be 000000, 111111 is typed;
        // otherwise 000000 is typed.
        val wrong = if (server.phoneCodes.str("+15550123456") == "000000") "111111" else "000000"
        registration.enterCode(wrong)
        // Both conditions are needed, because the PIN is also empty before any digit is typed;
        // requiring the verify request first proves the clearing followed a rejected attempt.
        waitFor { server.requests.contains("POST /phone/verify") && registration.findViewById<PinCodeView>(R.id.pin_code_view)!!.text == "" }
        assertFalse(registration.isFinishing)
        val vibrator = registration.getSystemService(Vibrator::class.java)
        assertEquals(50L, shadowOf(vibrator).milliseconds)
    }

    @Test
    fun countdownOffersResendThenCall() {
        val registration = signUp()
        waitFor { registration.findViewById<View>(R.id.pin_code_view) != null }
        // Sixty-one seconds runs the first countdown out, after which the status label turns into
        // the resend link.
        waitSeconds(61)
        assertEquals("Resend code", registration.text(R.id.status_label))
        registration.click(R.id.status_label)
        waitFor { dialogMessage() == "We sent a new code to +1 5550123456" }
        assertTrue(server.requests.contains("POST /phone/resend-sms"))
        // After a resend, the call option stays hidden until a second countdown has run out.
        assertEquals(View.GONE, registration.findViewById<View>(R.id.registration_button_get_call)!!.visibility)

        waitSeconds(61)
        val call = registration.findViewById<TextView>(R.id.registration_button_get_call)!!
        assertTrue(call.isShown && call.isEnabled)
        assertEquals("Call me instead", call.text.toString())
        call.performClick()
        waitFor { registration.text(R.id.text_intro) == "We're calling you with your code" }
        assertTrue(server.requests.contains("POST /phone/resend-call"))
        // One second after the call request, the button is disabled and its text carries a new
        // countdown that starts with "(0:".
        waitSeconds(1)
        assertFalse(call.isEnabled)
        assertTrue(call.text.startsWith("Call me instead (0:"))
    }

    @Test
    fun facebookSignUpAsksOnlyForThePhone() {
        // Sets the token the Facebook login hands back, so this sign-in creates a new account. The
        // server fills that account with the email checked below.
        FacebookLogin.accountToken = "facebook-new-token"
        try {
            val signUp = start(SignUpActivity::class.java)
            signUp.click(R.id.sign_up_with_facebook)
            var next: Intent? = null
            // The lambda assigns the captured variable, so the intent SignUpActivity started is
            // kept for the next step.
            waitFor { next = nextStarted(signUp); next != null }
            assertEquals(Passenger.Status.PHONE_VERIFICATION, PassengerStore.passenger.status)
            // Started with SignUpActivity's intent, the form comes up with the Facebook email
            // filled in and the password field disabled.
            val registration = start(RegistrationActivity::class.java, next)
            assertEquals("cara@example.com", registration.text(R.id.email_edit_text))
            assertFalse(registration.findViewById<View>(R.id.password_edit_text)!!.isEnabled)
            // The query must leave exactly one row. The +44 key used for the code below shows
            // which country that row is.
            pickCountry(registration, "kingdom")
            registration.type(R.id.phone_number, "7700900123")
            registration.click(R.id.registration_button_next)
            waitFor { registration.findViewById<View>(R.id.pin_code_view) != null }
            assertEquals("7700900123", server.passenger("cara@example.com")!!.getAsJsonObject("primary_phone").str("number"))
            registration.enterCode(server.phoneCodes.str("+447700900123")!!)
            waitFor { registration.isFinishing }
            assertEquals("ACTIVE", server.passenger("cara@example.com")!!.str("status"))
        } finally {
            // Restores the shared token in every case, so later tests in the same process do not
            // get the new-account login.
            FacebookLogin.accountToken = "facebook-stand-in-token"
        }
    }

    /** Opens the picker from the form, filters it by the query and taps the one row left. */
    private fun pickCountry(registration: RegistrationActivity, query: String) {
        registration.click(R.id.country_picker)
        // Clicking the picker only records a started intent, so the test starts the picker itself
        // with that intent.
        val pickerIntent = nextStarted(registration)!!
        val picker = start(CountryPickerActivity::class.java, pickerIntent)
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The full list has 8 countries before any filter is applied.
        assertEquals(8, list.adapter!!.itemCount)
        findSearch(picker.window.decorView)!!.setQuery(query, false)
        waitFor { list.adapter!!.itemCount == 1 }
        // The RecyclerView has no child views until it is measured and laid out, so without this
        // getChildAt(0) would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        assertTrue(picker.isFinishing)
        // The test runner does not send the result back by itself. The picker's result intent is
        // handed to the form, as the system would do after the picker finishes.
        shadowOf(registration).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    /**
     * Searches depth first and returns the first SplytSearchView found, or null if the tree holds
     * none.
     */
    private fun findSearch(view: View): SplytSearchView? = when (view) {
        is SplytSearchView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findSearch(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun pickedCountryShowsItsFlagAndPrefix() {
        val registration = start(RegistrationActivity::class.java)
        pickCountry(registration, "GER")
        assertEquals("+49", registration.text(R.id.prefix_phone_phone))
        val label = (registration.findViewById<ViewGroup>(R.id.country_picker)!!.getChildAt(0) as TextView).text
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA Germany", label.toString())
    }

    @Test
    fun oldFormSignsUpAndRestarts() {
        val old = start(OldRegistrationActivity::class.java)
        // The old form also starts with the default +1 prefix.
        assertEquals("+1", old.text(R.id.registration_text_prefix))
        old.type(R.id.registration_text_email, "finn@example.com")
        old.type(R.id.registration_text_password, "secret9")
        old.type(R.id.registration_text_phone, "5550144444")
        old.click(R.id.registration_button_next)
        waitFor { old.isFinishing }
        // The old form leaves through SplashActivity, not straight to booking, once the account is
        // created.
        assertEquals(SplashActivity::class.java.name, nextStarted(old)?.component?.className)
        assertEquals("5550144444", server.passenger("finn@example.com")!!.getAsJsonObject("primary_phone").str("number"))
    }

    @Test
    fun backFromTheFirstStepRestartsAtSplash() {
        val registration = start(RegistrationActivity::class.java)
        registration.onBackPressed()
        val intent = nextStarted(registration)!!
        assertEquals(SplashActivity::class.java.name, intent.component?.className)
        // FLAG_ACTIVITY_CLEAR_TOP is tested with a bitwise and, because other flags may be set
        // along with it.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(registration.isFinishing)
    }
}
