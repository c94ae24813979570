/*
 * Covers the screens around a live ride against the stub server: the driver search, the cancel
 * notices and fees, the ride details sheet, driver cancels, no-shows and loss of connection. Every
 * test signs Anna in, creates her journey on the server and puts the same JSON, deserialized, into
 * PassengerStore.passenger.current, so the app starts from that ride without loading it.
 * Server-side events such as assigning a driver, an arrival, a driver cancel or a no-show are
 * triggered through the stub. The app then learns of them through its own polling or through
 * refreshState. Results are checked both on screen and in the server's journey and pay-in lists.
 * Notices started for a result are run by the test itself, and their result codes are passed back
 * to the booking screen.
 */
package com.zalretro.passenger.ui.ride

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.zalretro.common.view.SplytToolbar
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.config.connection.ConnectionSettings
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.data.event.connection.ConnectionEvent
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity.SearchMode
import com.zalretro.passenger.ui.activity.notifier.NoShowActivity
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.activity.payment.PaymentOutstandingActivity
import com.zalretro.passenger.ui.view.booking.UserNamePhotoView
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.activeJourney
import stubs.server.assignDriver
import stubs.server.createJourney
import stubs.server.driverArrived
import stubs.server.driverCancel
import stubs.server.noShow
import stubs.server.startLookup
import stubs.server.str
import java.time.Duration

class RideTest : ServerTest() {

    /**
     * Anna's server record, which owns every journey the tests create.
     */
    private lateinit var anna: JsonObject

    @Before
    fun setUp() {
        anna = signIn("anna@example.com")
    }

    /**
     * Builds the latitude and longitude object that the stub server's createJourney takes as
     * pickup and dropoff.
     */
    private fun point(latitude: Double, longitude: Double) =
            JsonObject().apply { addProperty("latitude", latitude); addProperty("longitude", longitude) }

    /** A journey of Anna's, as the app last loaded it; [searching] as a booking leaves it. */
    private fun journey(rideType: String, searching: Boolean, payment: String = "ONLINE"): JsonObject {
        val booking = JsonObject().apply { addProperty("payment", payment) }
        // Creates the journey on the server from a fixed pickup to a fixed dropoff. No time is
        // given, so the journey is for now.
        val journey = server.createJourney(anna, rideType, point(51.5033, -0.1196), point(51.5308, -0.1238), null, booking)
        if (searching) server.startLookup(journey)
        // Deserializing with the app's own serializer puts the journey into the store as the app
        // would hold it after a load, so no screen has to fetch it first.
        PassengerStore.passenger.current = SplytApplication.jsonSerializer().fromJson(journey, Journey::class.java)
        return journey
    }

    private fun search(mode: SearchMode): DriverSearchingActivity {
        val caller = start(Activity::class.java)
        // Goes through the activity's own start helper, so the intent and its mode extra are built
        // by the app. The recorded intent is then started as the real activity.
        DriverSearchingActivity.start(caller, mode)
        return start(DriverSearchingActivity::class.java, nextStarted(caller))
    }

    /** Lets the search screen's next poll run. */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Reads the journey again from the server's list, because the object createJourney returned
     * does not change when the server updates the ride later.
     */
    private fun group(journey: JsonObject) = server.list("journeys").first { it.str("_id") == journey.str("_id") }
            .getAsJsonObject("active_journey_passenger_group")

    @Test
    fun searchClosesWhenTheDispatchAssignsADriver() {
        val journey = journey("CLASSIC", true)
        val search = search(SearchMode.CLASSIC)
        assertEquals("Cancelling after a driver is found costs £5.00.", search.text(R.id.text_cancel_warning))
        assertEquals("Looking for a driver", search.supportActionBar!!.title)

        // True means the dispatch found a driver for the waiting lookup. The app only notices this
        // on its next poll.
        assertTrue(server.assignDriver("p1"))
        poll()
        waitFor { search.isFinishing }
        assertEquals("FOUND", server.activeJourney("p1")!!.str("lookup_state"))
        assertEquals(journey.str("_id"), PassengerStore.passenger.current!!.id)

        // The circles of a closed search stop quietly.
        Robolectric.buildActivity(DriverSearchingActivity::class.java, search.intent).setup().pause().stop().destroy()
        poll()
    }

    @Test
    fun poolSearchConvertsToClassic() {
        journey("POOL", true)
        val search = search(SearchMode.POOL)
        assertEquals("You can cancel for free until a driver is found.", search.text(R.id.text_cancel_warning))

        shadowOf(search).clickMenuItem(R.id.menu_convert_to_classic)
        // The warning switching from the free-cancel text to the fee text shows that the screen
        // now treats the ride as classic.
        waitFor { search.findViewById<TextView>(R.id.text_cancel_warning)?.text?.startsWith("Cancelling after") == true }
        assertEquals("CLASSIC", server.activeJourney("p1")!!.getAsJsonObject("active_journey_passenger_group")
                .getAsJsonObject("configuration").str("ride_type"))
    }

    @Test
    fun failedSearchOffersToTryAgain() {
        // Ben's ride keeps the only driver busy.
        server.createJourney(server.passenger("ben@example.com")!!, "CLASSIC", point(51.5, -0.12), null)
        val journey = journey("CLASSIC", true)
        val search = search(SearchMode.CLASSIC)
        assertTrue(!server.assignDriver("p1"))
        poll()
        waitFor { search.findViewById<TextView>(R.id.fragment_notifier_title)?.text == "No driver found" }
        assertEquals("FINISHED", group(journey).str("journey_state"))

        search.click(R.id.fragment_notifier_confirm)
        assertTrue(search.isFinishing)
        // Confirming the no-driver notice closes the search with result code 890 for the caller.
        assertEquals(890, shadowOf(search).resultCode)
    }

    /** Cancels from the en-route sheet's menu; the notice is answered with [confirm]. */
    private fun cancelFromTheSheet(confirm: Boolean): JsonObject {
        // The ride is not searching, so the booking screen opens on the en-route sheet whose menu
        // has the cancel entry.
        val journey = journey("CLASSIC", false)
        val booking = startBooking()
        shadowOf(booking).clickMenuItem(R.id.menu_cancel)
        waitFor { shadowOf(booking).peekNextStartedActivityForResult() != null }
        val request = shadowOf(booking).nextStartedActivityForResult
        val notice = start(NotifierUserActivity::class.java, request.intent)
        assertEquals("Cancelling costs £5.00", notice.text(R.id.fragment_notifier_title))
        if (confirm) notice.click(R.id.fragment_notifier_confirm) else notice.onBackPressed()
        assertTrue(notice.isFinishing)
        // The test runner does not send the result back by itself, so the notice's result code is
        // handed to the booking screen, which then cancels or not.
        shadowOf(booking).receiveResult(request.intent, shadowOf(notice).resultCode, null)
        return journey
    }

    @Test
    fun confirmedCancelCancelsTheRide() {
        val journey = cancelFromTheSheet(true)
        waitFor { PassengerStore.passenger.current?.activeJourneyPassengerGroup?.isCancelledState == true }
        assertEquals("PASSENGER", group(journey).str("cancelled_by"))
        // 500 is the £5.00 fee from the notice, in pence, charged against this journey.
        assertEquals(500, server.list("payins").last { it.str("journey_id") == journey.str("_id") }.get("amount").asInt)
    }

    @Test
    fun cancelBackedOutLeavesTheRide() {
        val journey = cancelFromTheSheet(false)
        // Gives any background cancel request time to reach the server, so the check that no
        // cancel arrived means something.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("WAITING", group(journey).str("journey_state"))
        assertTrue(server.requests.none { it.endsWith("/cancel") })
    }

    /** Opens the ride details from the booking screen, after [beforeOpening]. */
    private fun details(journey: JsonObject, beforeOpening: () -> Unit = {}): BookingActivity {
        val booking = startBooking()
        beforeOpening()
        shadowOf(booking).clickMenuItem(R.id.menu_ride_details)
        // One of two conditions ends the wait: the details screen asks the server for the cancel
        // fee, or it hides the cancel area, as it does for an arrived driver.
        waitFor { server.requests.contains("GET /journeys/${journey.str("_id")}/cancel-details") || booking.findViewById<View>(R.id.view_cancel)?.visibility == View.GONE }
        shadowOf(Looper.getMainLooper()).idle()
        return booking
    }

    @Test
    fun rideDetailsShowTheRideAndCancelIt() {
        val journey = journey("POOL", false, "ON_BOARD_CASH")
        val booking = details(journey)
        // The details fragment has its own toolbar inside the booking stack, apart from the
        // activity's action bar.
        val toolbar = booking.fragmentManager.findFragmentById(R.id.booking_stack_container).view!!.findViewById<SplytToolbar>(R.id.view_toolbar)!!.toolbar
        assertEquals("Ride details", toolbar.title)
        assertNotNull(toolbar.navigationIcon)
        val names = booking.findViewById<ViewGroup>(R.id.item_group_1)!!.getChildAt(0) as ViewGroup
        assertEquals("Anna", (names.getChildAt(1) as TextView).text)
        assertEquals("Dave", booking.findViewById<UserNamePhotoView>(R.id.view_driver_namephoto)!!.name)
        // A POOL ride shows its saving in place of a price estimate.
        assertEquals("You save 25%", booking.text(R.id.text_estimate_price))
        assertEquals("Pay the driver in cash", booking.text(R.id.payment_method_label))
        waitFor { booking.text(R.id.text_cancel_warning) == "Cancelling now costs about £5.00." }
        // Counts the progress requests so far, then advances eight seconds and expects more, which
        // shows the details screen keeps polling the ride.
        val polls = server.requests.count { it.endsWith("/progress") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        waitFor { server.requests.count { it.endsWith("/progress") } > polls }

        booking.click(R.id.button_cancel)
        // Unlike the sheet's menu, the cancel button starts the notice at once, because the fee is
        // already loaded.
        val request = shadowOf(booking).nextStartedActivityForResult
        val notice = start(NotifierUserActivity::class.java, request.intent)
        assertEquals("Cancelling costs about £5.00", notice.text(R.id.fragment_notifier_title))
        notice.click(R.id.fragment_notifier_confirm)
        shadowOf(booking).receiveResult(request.intent, shadowOf(notice).resultCode, null)
        waitFor { group(journey).str("cancelled_by") == "PASSENGER" }
        waitFor { booking.findViewById<View>(R.id.view_cancel)!!.visibility == View.GONE }
    }

    @Test
    fun cancelAfterTheFeeFailedToLoadFetchesItAndAsks() {
        journey("POOL", false)
        val booking = startBooking()
        // Points the app at a local port where nothing listens, so loading the cancel fee fails
        // and shows an error dialog; the real server address is put back once the dialog is
        // dismissed.
        System.setProperty(ConnectionSettings.URL_PROPERTY, "http://127.0.0.1:1/")
        shadowOf(booking).clickMenuItem(R.id.menu_ride_details)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        System.setProperty(ConnectionSettings.URL_PROPERTY, server.url)

        // With no fee loaded, the cancel button fetches it first and only then starts the notice.
        booking.click(R.id.button_cancel)
        waitFor { shadowOf(booking).peekNextStartedActivityForResult() != null }
        assertEquals(NotifierUserActivity::class.java.name, shadowOf(booking).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun rideDetailsOfAJourneyWithoutEstimatesShowTheRide() {
        val journey = journey("CLASSIC", false)
        // The estimates are removed and the store is reloaded, so the details screen runs on a
        // journey that has none.
        journey.getAsJsonObject("active_journey_passenger_group").remove("estimates")
        PassengerStore.passenger.current = SplytApplication.jsonSerializer().fromJson(journey, Journey::class.java)
        val booking = details(journey)
        assertEquals("Dave", booking.findViewById<UserNamePhotoView>(R.id.view_driver_namephoto)!!.name)
        assertEquals(View.VISIBLE, booking.findViewById<View>(R.id.view_cancel)!!.visibility)
    }

    @Test
    fun cancelAreaHiddenWhenAReloadBringsTheArrival() {
        val journey = journey("CLASSIC", false)
        val booking = details(journey)
        val cancel = booking.findViewById<View>(R.id.view_cancel)!!
        assertEquals(View.VISIBLE, cancel.visibility)
        server.driverArrived(journey.str("_id")!!)
        // refreshState makes the app reload the journey and pick up the arrival while the details
        // are open.
        SplytApplication.get().refreshState()
        waitFor { cancel.visibility == View.GONE }

        // Back pops the details fragment and leaves the booking screen open, with its title
        // following the new state.
        booking.onBackPressed()
        assertFalse(booking.isFinishing)
        assertEquals(null, booking.fragmentManager.findFragmentById(R.id.booking_stack_container))
        assertEquals("Your driver has arrived", booking.supportActionBar!!.title)
    }

    @Test
    fun cancelAreaHiddenWhenTheDetailsOwnReloadBringsTheArrival() {
        val journey = journey("CLASSIC", false)
        // The arrival is set before the details open, so the details screen's own fetch is what
        // brings it in.
        val booking = details(journey) { server.driverArrived(journey.str("_id")!!) }
        waitFor { booking.findViewById<View>(R.id.view_cancel)!!.visibility == View.GONE }
    }

    @Test
    fun driverCancelledNoticeBooksAgain() {
        val journey = journey("CLASSIC", false)
        val booking = startBooking()
        server.driverCancel(journey.str("_id")!!)
        SplytApplication.get().refreshState()
        waitFor { shadowOf(booking).peekNextStartedActivity()?.component?.className == NotifierUserActivity::class.java.name }
        val notice = start(NotifierUserActivity::class.java, shadowOf(booking).nextStartedActivity)
        assertEquals("Your driver cancelled", notice.text(R.id.fragment_notifier_title))

        notice.click(R.id.fragment_notifier_confirm)
        // Confirming the driver-cancelled notice opens booking again and closes the notice.
        assertEquals(BookingActivity::class.java.name, shadowOf(notice).nextStartedActivity.component!!.className)
        assertTrue(notice.isFinishing)
    }

    @Test
    fun noShowNoticeLeadsToTheOutstandingPayment() {
        val journey = journey("CLASSIC", false)
        val booking = startBooking()
        // There are no pay-ins before the no-show, so the £8.00 shown later comes from the no-show
        // itself.
        assertTrue(server.list("payins").none { it.str("journey_id") == journey.str("_id") })
        server.noShow(journey.str("_id")!!)
        SplytApplication.get().refreshState()
        waitFor { shadowOf(booking).peekNextStartedActivity()?.component?.className == NoShowActivity::class.java.name }
        val notice = start(NoShowActivity::class.java, shadowOf(booking).nextStartedActivity)
        waitFor { notice.findViewById<TextView>(R.id.fragment_notifier_title)?.text == "You were charged £8.00" }
        assertEquals("Contest the fee", notice.text(R.id.fragment_notifier_cancel))

        notice.click(R.id.fragment_notifier_confirm)
        assertTrue(notice.isFinishing)
        val payment = start(PaymentOutstandingActivity::class.java, shadowOf(notice).nextStartedActivity)
        waitFor { payment.findViewById<TextView>(R.id.text_value)?.text?.toString() == "£8.00" }
        // The outstanding-payment screen shows its position in the list of debts, here the only
        // one.
        assertEquals("1/1", payment.text(R.id.text_position))
    }

    @Test
    fun noInternetNoticeClosesOnConnection() {
        journey("CLASSIC", false)
        // Both the server address and the active network are cut, so opening booking leads to the
        // no-internet notice.
        System.setProperty(ConnectionSettings.URL_PROPERTY, "http://127.0.0.1:1/")
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val booking = start(BookingActivity::class.java)
        waitFor { shadowOf(booking).peekNextStartedActivity() != null }
        val notice = start(NotifierUserActivity::class.java, shadowOf(booking).nextStartedActivity)
        assertEquals("No internet connection", notice.text(R.id.fragment_notifier_title))

        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Restoring the network alone does nothing; the notice reacts to the ConnectionEvent on
        // the bus, and closes during the post, before the next line runs.
        EventBus.getDefault().post(ConnectionEvent())
        assertTrue(notice.isFinishing)
        assertEquals(null, PassengerStore.passenger.current)
    }
}
