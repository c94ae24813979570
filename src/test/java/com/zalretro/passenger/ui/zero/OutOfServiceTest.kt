/*
 * Robolectric tests of the out-of-service path, run against the stub backend in `server`. One test
 * sets the config's out_of_service flag and checks that the splash finishes, opens
 * ZeroScreenActivity next and fetched /config. The other taps the zero screen's title panel and
 * checks the thank-you texts and the analytics event. It then taps the toolbar's image button and
 * expects the screen to finish.
 */
package com.zalretro.passenger.ui.zero

import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.zero.ZeroScreenActivity
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.outOfService

class OutOfServiceTest : ServerTest() {

    /**
     * Gives null for a view that is not VISIBLE, so a hidden view reads as having no text; a
     * missing id fails the test at the !!.
     */
    private fun ZeroScreenActivity.text(id: Int) = findViewById<TextView>(id)!!.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun outOfServiceConfigOpensTheZeroScreen() {
        // Set before the splash starts, so the config the splash fetches already reports out of
        // service.
        server.outOfService = true
        val splash = start(SplashActivity::class.java)
        waitFor { splash.isFinishing }
        assertEquals(ZeroScreenActivity::class.java.name, nextStarted(splash)?.component?.className)
        assertTrue("GET /config" in server.requests)
    }

    @Test
    fun tapRegistersInterestAndShowsTheVoteScreen() {
        val zero = start(ZeroScreenActivity::class.java)
        assertEquals("We're not in your area yet", zero.text(R.id.zero_title))
        assertEquals("The service is not available here yet.", zero.text(R.id.zero_description))
        assertEquals("I'm looking forward to it!", zero.text(R.id.zero_action))

        (zero.findViewById<View>(R.id.zero_title)!!.parent as View).performClick()
        // Runs the work the click posted to the main looper before the new texts are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Thanks for your vote!", zero.text(R.id.zero_title))
        assertEquals("We'll let you know when we arrive.", zero.text(R.id.zero_description))
        assertEquals(null, zero.text(R.id.zero_action))
        assertTrue(("event" to "out_of_service_looking_forward") in AnalyticsTracker.recorded)

        val toolbar = zero.findToolbar()!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(zero.isFinishing)
    }
}
