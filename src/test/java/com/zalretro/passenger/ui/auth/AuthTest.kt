/*
 * Checks the sign-up, login, Facebook login and password reset screens against the test server.
 * Each test starts a screen directly, acts on its views, then checks what follows. That is the
 * next started intent, the stored passenger and token, the requests the server got, or the latest
 * toast. Failures are checked through the latest alert dialog, whose message must equal the
 * server's error text.
 */
package com.zalretro.passenger.ui.auth

import android.app.AlertDialog
import com.facebook.FacebookLogin
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity
import com.zalretro.passenger.ui.activity.registration.LoginActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.activity.registration.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class AuthTest : ServerTest() {

    /**
     * Null when no dialog was shown or the latest is not an AlertDialog.
     */
    private fun dialogMessage(): String? =
            (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.let { org.robolectric.Shadows.shadowOf(it).message?.toString() }

    @Test
    fun startOpensSignUpOrBooking() {
        // With the passenger reset by the base class, the splash opens sign-up.
        val splash = start(SplashActivity::class.java)
        waitFor { splash.isFinishing }
        assertEquals(SignUpActivity::class.java.name, nextStarted(splash)?.component?.className)
        assertTrue(splash.isFinishing)

        // An email on the stored passenger is enough for a second splash to open booking.
        PassengerStore.passenger.email = "anna@example.com"
        val booking = start(SplashActivity::class.java)
        waitFor { booking.isFinishing }
        assertEquals(BookingActivity::class.java.name, nextStarted(booking)?.component?.className)
    }

    @Test
    fun signUpChoiceOpensLoginAndRegistration() {
        val signUp = start(SignUpActivity::class.java)
        // Each click starts its screen at once; popping the intent before the next click keeps the
        // two apart.
        signUp.click(R.id.already_have_account_label)
        assertEquals(LoginActivity::class.java.name, nextStarted(signUp)?.component?.className)
        signUp.click(R.id.sign_up_with_phone)
        assertEquals(RegistrationActivity::class.java.name, nextStarted(signUp)?.component?.className)
    }

    @Test
    fun loginStoresPassengerAndOpensBooking() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.email_edit_text, "anna@example.com")
        login.type(R.id.password_edit_text, "secret1")
        // Finishing is awaited, since the login answer comes back from the server.
        login.click(R.id.confirm_button)
        waitFor { login.isFinishing }
        assertEquals(BookingActivity::class.java.name, nextStarted(login)?.component?.className)
        // The first name comes from the server's record of that email.
        assertEquals("Anna", PassengerStore.passenger.firstName)
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndStays() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.email_edit_text, "anna@example.com")
        login.type(R.id.password_edit_text, "nope")
        login.click(R.id.confirm_button)
        // The dialog carries the server's error text; the screen must stay open and no token be
        // stored.
        waitFor { dialogMessage() == "Wrong email or password" }
        assertFalse(login.isFinishing)
        assertEquals(null, PassengerStore.token)
    }

    @Test
    fun invalidEmailSendsNothing() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.email_edit_text, "not-an-email")
        login.type(R.id.password_edit_text, "secret1")
        // The invalid email alone leaves the button disabled.
        assertFalse(login.findViewById<android.view.View>(R.id.confirm_button)!!.isEnabled)
        login.click(R.id.confirm_button)
        // A short sleep gives a stray request time to reach the server before the empty check.
        Thread.sleep(100)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun facebookLoginSignsInTheLinkedPassengerOnly() {
        val login = start(LoginActivity::class.java)
        // The default Facebook token belongs to a linked account, so this login finishes.
        login.click(R.id.log_in_with_facebook)
        waitFor { login.isFinishing }
        assertEquals("anna@example.com", PassengerStore.passenger.email)

        // A token linked to no passenger; the field is static.
        FacebookLogin.accountToken = "unlinked-token"
        try {
            val again = start(LoginActivity::class.java)
            again.click(R.id.log_in_with_facebook)
            waitFor { dialogMessage() == "No account is linked to this Facebook account" }
            assertFalse(again.isFinishing)
        } finally {
            FacebookLogin.accountToken = "facebook-stand-in-token"
        }
    }

    @Test
    fun forgotPasswordSendsTheTypedEmail() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.email_edit_text, "ben@example.com")
        login.click(R.id.view_forgot_pass)
        // The forgot-password link passes the typed email in its intent.
        val intent = nextStarted(login)!!
        val reset = start(ForgotPasswordActivity::class.java, intent)
        // The reset screen shows the email it was given.
        assertEquals("ben@example.com", reset.findViewById<android.widget.TextView>(R.id.text_email)!!.text.toString())
        reset.click(R.id.button_action)
        waitFor { reset.isFinishing }
        // A toast confirms the sent reset as the screen finishes.
        assertEquals(reset.getString(R.string.forgot_pass_sent), ShadowToast.getTextOfLatestToast())
        // Only that request, so the login screen sent nothing of its own.
        assertEquals(listOf("POST /password/forgot"), server.requests)
    }

    @Test
    fun resetForUnknownEmailShowsTheError() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.email_edit_text, "nobody@example.com")
        login.click(R.id.view_forgot_pass)
        val reset = start(ForgotPasswordActivity::class.java, nextStarted(login))
        reset.click(R.id.button_action)
        // The server's unknown-email text, in a dialog over the still open screen.
        waitFor { dialogMessage() == "No account with this email" }
        assertFalse(reset.isFinishing)
    }
}
