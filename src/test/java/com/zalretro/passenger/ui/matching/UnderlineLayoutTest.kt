/*
 * Checks that the login email field shows its validation message in its own label and tints the
 * underline view, then restores both once the email is valid. Invalid input turns the label text
 * and the underline to the error colour. A valid address brings back the "Email" label and the
 * neutral line colour, and the login goes through until a token is stored.
 */
package com.zalretro.passenger.ui.matching

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.registration.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class UnderlineLayoutTest : ServerTest() {

    @Test
    fun loginEmailShowsItsValidationUnderTheField() {
        val login = start(LoginActivity::class.java)
        val label = login.findViewById<TextView>(R.id.label)!!
        val line = login.findViewById<View>(R.id.view_line)!!
        assertEquals("Email", label.text.toString())

        login.type(R.id.email_edit_text, "not-an-email")
        login.type(R.id.password_edit_text, "secret1")
        login.click(R.id.confirm_button)
        assertEquals("Enter a valid email address", label.text.toString())
        // The label text and the underline share one error colour, so both are compared against
        // the same resource.
        assertEquals(login.getColor(R.color.label_error), label.currentTextColor)
        assertEquals(login.getColor(R.color.label_error), (line.background as ColorDrawable).color)

        login.type(R.id.email_edit_text, "anna@example.com")
        login.click(R.id.confirm_button)
        // A valid address clears the error before the request is sent, which restores the label
        // and the line colour.
        assertEquals("Email", label.text.toString())
        assertEquals(login.getColor(R.color.black_12), (line.background as ColorDrawable).color)
        // A stored token is the sign that the second submit really reached the server and signed
        // in.
        waitFor { PassengerStore.token != null }
    }
}
