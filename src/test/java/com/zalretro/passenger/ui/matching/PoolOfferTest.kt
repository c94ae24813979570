/*
 * Tests the pool offer screens for offers received from and sent to another passenger, using the
 * stub server to create, answer and inspect offers. open builds the offer and match objects from
 * server JSON with the app's serializer. It launches the screen through its own launch method from
 * a host activity, then starts the queued intent, so the screen gets the same extras the app would
 * pass. When a screen ends, ended waits for it to finish and reads the end reason from its result.
 * handBack passes that result to the booking screen to check what booking does next. Time is
 * advanced by idling the main looper for whole seconds.
 */
package com.zalretro.passenger.ui.matching

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.view.base.LoadingHost
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.core.model.pool.MatchInfo
import com.zalretro.passenger.core.model.pool.PoolOffer
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity.SearchMode
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferReceivedActivity
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferSentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.activeJourney
import stubs.server.answerPoolOffer
import stubs.server.match
import stubs.server.poolOfferState
import stubs.server.publicOffer
import stubs.server.sendPoolOffer
import stubs.server.str
import java.time.Duration

class PoolOfferTest : ServerTest() {

    /**
     * Both hold server JSON records set once per test: the signed-in passenger returned by signIn
     * and the other passenger looked up on the server.
     */
    private lateinit var anna: JsonObject
    private lateinit var ben: JsonObject

    @Before
    fun setUp() {
        anna = signIn("anna@example.com")
        ben = server.passenger("ben@example.com")!!
    }

    /** Opens the offer screen the way the app launches it, with the offer and Ben as the match. */
    private fun <T : Activity> open(type: Class<T>, offer: JsonObject, code: Int,
                                    host: Activity = start(DriverSearchingActivity::class.java)): T {
        // Using the app's own serializer maps the JSON fields exactly as the app does when it
        // reads offers.
        val gson = SplytApplication.jsonSerializer()
        val poolOffer = gson.fromJson(publicOffer(offer), PoolOffer::class.java)
        val match = gson.fromJson(server.match(anna, ben), MatchInfo::class.java)
        // Any type other than the received screen is launched as a sent offer. The host must
        // implement LoadingHost, or the cast fails.
        if (type == PoolOfferReceivedActivity::class.java) PoolOfferReceivedActivity.launch(host as LoadingHost, poolOffer, match)
        else PoolOfferSentActivity.launch(host as LoadingHost, poolOffer, match)
        // Checking the request code proves the launch went through a start-for-result call with
        // the expected code. The screen is then built from that same intent.
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(code, request.requestCode)
        return start(type, request.intent)
    }

    /** Hands the ended screen's result back to the booking screen that started it. */
    private fun handBack(booking: BookingActivity, screen: Activity, intent: Intent) =
            shadowOf(booking).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    /**
     * Waiting for isFinishing first ensures the screen has set its result before the result is
     * read.
     */
    private fun ended(screen: Activity): PoolOffer.EndReason? {
        waitFor { screen.isFinishing }
        return ArgumentReader.read(shadowOf(screen).resultIntent)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Advances the main looper's clock by whole seconds, running the countdown and polling work
     * due in that span without real waiting.
     */
    private fun later(seconds: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun bookingScreenOpensAPendingReceivedOfferThatShowsTheMatchAndIsAccepted() {
        // The offer exists before booking starts, so the booking screen's start-up check finds it
        // pending and opens the received screen itself.
        val offer = server.sendPoolOffer(ben, anna)
        val booking = start(BookingActivity::class.java)
        waitFor { shadowOf(booking).peekNextStartedActivityForResult() != null }
        val request = shadowOf(booking).nextStartedActivityForResult
        assertEquals(551, request.requestCode)
        val screen = start(PoolOfferReceivedActivity::class.java, request.intent)
        assertEquals(offer.str("_id"), screen.offerData!!.offer!!.id)
        assertEquals("Pool offer received", screen.supportActionBar!!.title)
        assertEquals("Ben", screen.text(R.id.activity_offer_name))
        assertEquals("2 mutual friends", screen.text(R.id.mutual_friends_title))
        assertEquals(2, screen.findViewById<ViewGroup>(R.id.mutual_friends_faces)!!.childCount)
        assertEquals("-30%", screen.text(R.id.activity_offer_from_discount))
        assertEquals("Arrives in 4 min", screen.text(R.id.activity_offer_from_arrival))
        // The countdown text is whole seconds; after eight simulated seconds it must have dropped
        // by exactly eight.
        val seconds = screen.text(R.id.text_progress_time).toInt()
        later(8)
        assertEquals((seconds - 8).toString(), screen.text(R.id.text_progress_time))
        // A second read of received offers shows booking polled again. Because the offer is
        // already open, booking must not start another screen.
        waitFor { server.requests.count { it == "GET /pool/offers/received" } == 2 }
        assertNull(shadowOf(booking).peekNextStartedActivityForResult())

        screen.click(R.id.activity_offer_from_button_accept)
        assertEquals(PoolOffer.EndReason.ACCEPTED, ended(screen))
        assertEquals(29219, shadowOf(screen).resultCode)
        assertEquals("ACCEPTED", server.poolOfferState(offer.str("_id")!!))
        // Counting progress requests before handing back lets the wait below detect the reload
        // that the accepted result triggers.
        val loads = server.requests.count { it.endsWith("/progress") }
        handBack(booking, screen, request.intent)
        waitFor { server.requests.count { it.endsWith("/progress") } > loads }
    }

    @Test
    fun acceptedSentOfferBooksThePoolRide() {
        val booking = start(BookingActivity::class.java)
        val offer = server.sendPoolOffer(anna, ben)
        val screen = open(PoolOfferSentActivity::class.java, offer, 5592, booking)
        assertEquals("Pool offer sent", screen.supportActionBar!!.title)
        assertEquals("Ben", screen.text(R.id.activity_offer_name))
        // The answer is given on the server and seen only on the screen's next poll, which the
        // two-second advance lets run.
        server.answerPoolOffer(offer.str("_id")!!, accept = true)
        later(2)
        assertEquals(PoolOffer.EndReason.ACCEPTED, ended(screen))
        assertEquals("Offer accepted", screen.text(R.id.activity_offer_name))
        assertEquals(377, shadowOf(screen).resultCode)
        handBack(booking, screen, screen.intent)
        var search: Intent? = null
        // Other intents may come before the search, so started intents are drained until one
        // targets driver search. A match found on an earlier poll is kept.
        waitFor { search = nextStarted(booking)?.takeIf { it.component?.className == DriverSearchingActivity::class.java.name } ?: search; search != null }
        assertEquals(SearchMode.POOL, ArgumentReader.read<DriverSearchingActivity.StateProvider>(search)!!.getSearchMode())
        assertEquals("POOL", server.activeJourney("p1")!!.getAsJsonObject("active_journey_passenger_group")
                .getAsJsonObject("configuration").str("ride_type"))
    }

    @Test
    fun dismissedOfferIsRejected() {
        val offer = server.sendPoolOffer(ben, anna)
        val screen = open(PoolOfferReceivedActivity::class.java, offer, 551)
        // Backing out of a received offer rejects it on the server.
        screen.onBackPressed()
        assertEquals(PoolOffer.EndReason.REJECTED, ended(screen))
        assertEquals("REJECTED", server.poolOfferState(offer.str("_id")!!))
    }

    @Test
    fun receivedOfferTimesOut() {
        val offer = server.sendPoolOffer(ben, anna)
        val screen = open(PoolOfferReceivedActivity::class.java, offer, 551)
        // Advancing past the countdown ends the screen with a timeout. Nothing is sent to the
        // server, so the offer stays pending.
        later(31)
        assertEquals(PoolOffer.EndReason.TIMEOUT, ended(screen))
        assertEquals("PENDING", server.poolOfferState(offer.str("_id")!!))
    }

    @Test
    fun dismissCancelsTheSentOffer() {
        val offer = server.sendPoolOffer(anna, ben)
        val screen = open(PoolOfferSentActivity::class.java, offer, 5592)
        // Backing out of a sent offer cancels it on the server, yet the screen reports a timeout
        // reason and shows the declined text.
        screen.onBackPressed()
        assertEquals(PoolOffer.EndReason.TIMEOUT, ended(screen))
        assertEquals("CANCELLED", server.poolOfferState(offer.str("_id")!!))
        assertEquals("Offer declined", screen.text(R.id.activity_offer_name))
    }

    @Test
    fun secondCancelShowsTheOfferAsCancelled() {
        val offer = server.sendPoolOffer(anna, ben)
        // Only the local copy is marked cancelled before launch. The screen then treats the offer
        // as already cancelled, so back ends it with the cancelled reason, an empty warning and no
        // confirm dialog.
        offer.addProperty("state", "CANCELLED")
        val screen = open(PoolOfferSentActivity::class.java, offer, 5592)
        screen.onBackPressed()
        assertEquals(PoolOffer.EndReason.CANCELLED, ended(screen))
        assertEquals("", screen.text(R.id.activity_offer_sent_cancel_warning))
        assertNull(ShadowDialog.getLatestDialog())
    }
}
