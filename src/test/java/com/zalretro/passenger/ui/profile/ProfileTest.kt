/*
 * Exercises the profile screen: opening edit mode, leaving it with back, saving changes, password
 * checks, uploading a photo and linking a Facebook account. startEditing signs in, waits for the
 * edit fragment and switches it to edit mode through the toolbar menu. Edit fields are looked up
 * inside that fragment's root view because the view fragment reuses the same ids. Each case then
 * checks the UI and the server record, and for refused input it checks that the record stayed the
 * same or that no request was sent.
 */
package com.zalretro.passenger.ui.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import com.facebook.FacebookLogin
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.ui.activity.profile.ProfileActivity
import com.zalretro.passenger.ui.fragment.profile.ProfileEditFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.str
import java.io.File

class ProfileTest : ServerTest() {

    /**
     * Null unless the latest dialog is still showing, so stale dialogs are ignored.
     */
    private fun dialogMessage(): String? =
            (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    private fun Activity.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

    private fun startEditing(email: String): ProfileActivity {
        signIn(email)
        val profile = start(ProfileActivity::class.java)
        // The fragment has to be attached before the edit menu action can reach it.
        waitFor { profile.fragmentManager.findFragmentById(R.id.fragment_container) is ProfileEditFragment }
        assertTrue(profile.supportActionBar!!.isShowing)
        // The toolbar fills its menu on the next frame.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // Triggers the edit menu item directly; the title change to "Edit profile" confirms that
        // edit mode is on.
        profile.findToolbar()!!.menu.performIdentifierAction(R.id.menu_profile_edit, 0)
        assertEquals("Edit profile", profile.supportActionBar!!.title)
        return profile
    }

    /** A view of the edit fragment (the view fragment uses some of the same ids). */
    private fun <T : View> ProfileActivity.edit(id: Int): T =
            (fragmentManager.findFragmentById(R.id.fragment_container) as ProfileEditFragment).rootView.findViewById<T>(id)!!

    /**
     * Sets the text directly on the edit fragment's view, bypassing any lookup through the
     * activity that could find the view fragment's field.
     */
    private fun ProfileActivity.typeEdit(id: Int, text: String) = edit<TextView>(id).setText(text)

    @Test
    fun viewShowsThePassengerAndBackLeavesEditMode() {
        val profile = startEditing("anna@example.com")
        // The view fragment shows the full name, while the edit field below holds only the first
        // name.
        assertEquals("Anna Smith", profile.text(R.id.text_name))
        assertEquals("anna@example.com", profile.text(R.id.text_email))
        assertEquals("4.5", profile.text(R.id.profile_label_share_again))
        assertEquals(View.GONE, profile.findViewById<View>(R.id.button_link_facebook)!!.visibility)
        assertEquals("Anna", profile.edit<TextView>(R.id.text_name).text.toString())

        profile.typeEdit(R.id.text_name, "Annie")
        // Back leaves edit mode without saving: the title returns to "Profile" and the server's
        // first name stays unchanged.
        profile.onBackPressed()
        assertFalse(profile.isFinishing)
        assertEquals("Profile", profile.supportActionBar!!.title)
        assertEquals("Anna", server.passenger("anna@example.com")!!.str("first_name"))
    }

    @Test
    fun savingSendsTheChangesAndShowsTheReloadedPassenger() {
        val profile = startEditing("anna@example.com")
        profile.typeEdit(R.id.text_name, "Annie")
        profile.typeEdit(R.id.text_email, "annie@example.com")
        profile.typeEdit(R.id.text_password, "secret1")
        profile.typeEdit(R.id.text_new_password, "newpass1")
        profile.typeEdit(R.id.text_confirm_new_password, "newpass1")
        profile.edit<View>(R.id.button_save).performClick()
        // The reloaded name joins the new first name with the unchanged last name, giving "Annie
        // Smith".
        waitFor { profile.text(R.id.text_name) == "Annie Smith" }
        assertEquals("annie@example.com", profile.text(R.id.text_email))
        // The record is looked up by the new email, which shows that the email change was stored.
        val stored = server.passenger("annie@example.com")!!
        assertEquals("newpass1", stored.str("password"))
        assertEquals("Smith", stored.str("last_name"))
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)
        // The result carries a DirtyFlag set to true, so the caller can tell that the profile
        // changed.
        assertTrue(ArgumentReader.read<ProfileActivity.DirtyFlag>(shadowOf(profile).resultIntent)!!.value)
    }

    @Test
    fun aWrongOldPasswordIsRefused() {
        val profile = startEditing("anna@example.com")
        profile.typeEdit(R.id.text_password, "wrong")
        profile.typeEdit(R.id.text_new_password, "newpass1")
        profile.typeEdit(R.id.text_confirm_new_password, "newpass1")
        profile.edit<View>(R.id.button_save).performClick()
        // A wrong current password is refused with a dialog, and the stored password stays the old
        // one.
        waitFor { dialogMessage() == "The current password is wrong" }
        assertEquals("secret1", server.passenger("anna@example.com")!!.str("password"))
    }

    @Test
    fun aMismatchedConfirmationSendsNothing() {
        val profile = startEditing("anna@example.com")
        profile.typeEdit(R.id.text_password, "secret1")
        profile.typeEdit(R.id.text_new_password, "newpass1")
        profile.typeEdit(R.id.text_confirm_new_password, "newpass2")
        profile.edit<View>(R.id.button_save).performClick()
        // An absence can't be waited for, so a short pause and an idle main looper give any
        // request time to be sent before the check.
        Thread.sleep(100)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(profile.edit<TextView>(R.id.text_confirm_new_password).error)
        // Requests are recorded as method and path strings; a mismatched confirmation must be
        // stopped on the client and set an error on its field.
        assertFalse(server.requests.contains("POST /passenger"))
    }

    @Test
    fun aPickedPhotoGoesUpAndShows() {
        val profile = startEditing("anna@example.com")
        profile.edit<View>(R.id.profile_button_photo_edit).performClick()
        profile.edit<View>(R.id.button_gallery).performClick()
        waitFor { shadowOf(profile).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        val picked = File(profile.cacheDir, "picked.png")
        // The picked file is a real PNG copied from the app's resources, so decoding and
        // compression run on real image data.
        picked.writeBytes(File("src/main/res/drawable/profile_other_283.png").readBytes())
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The picked photo is compressed in the background, then the picker closes.
        waitFor { profile.edit<ViewFlipper>(R.id.personal_photo_flipper).displayedChild == 0 }
        // The compressed result is written to the cache as profile_photo.jpg before the save.
        assertTrue(File(profile.cacheDir, "profile_photo.jpg").exists())

        val photo = profile.findViewById<ImageView>(R.id.image_profile_photo)!!
        val before = photo.drawable
        profile.edit<View>(R.id.button_save).performClick()
        // Saving uploads the photo, then the screen fetches it back and replaces the old drawable
        // with a bitmap.
        waitFor { server.requests.contains("GET /passenger/p1/photo") && photo.drawable !== before && photo.drawable is BitmapDrawable }
        assertNotNull(server.state.getAsJsonObject("photos").str("p1"))
        assertTrue(server.passenger("anna@example.com")!!.str("profile_photo_url")!!.contains("/passenger/p1/photo"))
    }

    @Test
    fun linkingFacebookHidesTheButton() {
        signIn("ben@example.com")
        val profile = start(ProfileActivity::class.java)
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.button_link_facebook)!!.visibility)
        // The static token is what the Facebook login hands back when the link button is pressed.
        FacebookLogin.accountToken = "ben-facebook-token"
        try {
            profile.click(R.id.button_link_facebook)
            waitFor { profile.findViewById<View>(R.id.button_link_facebook)!!.visibility == View.GONE }
            assertEquals("ben-facebook-token", server.passenger("ben@example.com")!!.str("facebook_token"))
        } finally {
            // Restores the static token even when an assertion fails, since it is shared with
            // every other test.
            FacebookLogin.accountToken = "facebook-stand-in-token"
        }
    }
}
