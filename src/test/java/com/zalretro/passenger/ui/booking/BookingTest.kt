/*
 * Drives the booking screen through the journey states the test server reports. It covers menu
 * targets, sheets and titles per state, a prebooked ride followed by a ride for now, an offline
 * tap, switching to pool, classic ride details and on-board voting. Every test starts signed in
 * with no payment method chosen. Journeys are created and moved on directly in the server, the app
 * is asked to reload its state, and the test then waits on the resulting sheet, title or started
 * screen.
 */
package com.zalretro.passenger.ui.booking

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.core.event.RideEvents
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.model.model.feature.PaymentType
import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.booking.VotingActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.ui.activity.matching.future.PrebookAcceptActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity.SearchMode
import com.zalretro.passenger.ui.fragment.bottomsheet.BookingBookBottomFragment
import com.zalretro.passenger.ui.fragment.bottomsheet.BottomPplBookFragment
import com.zalretro.passenger.ui.fragment.bottomsheet.BottomRideOptionsFragment
import com.zalretro.passenger.ui.fragment.bottomsheet.DriverEnRouteFragment
import com.zalretro.passenger.ui.fragment.bottomsheet.TopOnBoardFragment
import com.zalretro.passenger.ui.fragment.ridedetails.ClassicRideDetailsFragment
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import stubs.server.activeJourney
import stubs.server.assignDriver
import stubs.server.createJourney
import stubs.server.driverArrived
import stubs.server.pickUp
import stubs.server.str

class BookingTest : ServerTest() {

    /**
     * The server's record of the passenger setUp signs in; journeys are created for it.
     */
    private lateinit var anna: JsonObject

    /** Counts the cancel requests the en-route sheet posts. */
    class CancelCounter {
        var count = 0
        /**
         * The bus calls this by name for each cancel request event.
         */
        fun onEvent(event: RideEvents.CancelRequested) {
            count++
        }
    }

    @Before
    fun setUp() {
        anna = signIn("anna@example.com")
        // Static, and one test sets cash on board, so it is cleared each time.
        BookingConfiguration.paymentMethodType = null
    }

    /**
     * Waits for the screen's own journey reloads, so a test starts on settled sheets.
     */
    private fun open(): BookingActivity = startBooking()

    /**
     * The same JSON shape the server stores pickups in, so it compares equal to them.
     */
    private fun point(latitude: Double, longitude: Double) =
            JsonObject().apply { addProperty("latitude", latitude); addProperty("longitude", longitude) }

    /**
     * Creates a classic journey starting at the base class's location and returns its server id;
     * the !! fails if the record lacks one.
     */
    private fun classicJourney(): String =
            server.createJourney(anna, "CLASSIC", point(51.5033, -0.1196), point(51.5308, -0.1238)).str("_id")!!

    /**
     * Callers wait for its outcome afterwards.
     */
    private fun reload() = SplytApplication.get().refreshState()

    /** Reloads the journey state and waits until the booking screen has heard the answer. */
    private fun reloadAndWait() {
        // Registered before reloading so the answer cannot be missed.
        val updates = JourneyUpdates().also { EventBus.getDefault().register(it) }
        reload()
        waitFor { updates.count > 0 }
        EventBus.getDefault().unregister(updates)
    }

    /** Confirms the classic card of the matching step that Next opens, and gives the screen started. */
    private fun bookClassic(booking: BookingActivity): Intent {
        // Cleared so the wait below sees only the screen this booking starts.
        shadowOf(booking).clearNextStartedActivities()
        booking.click(R.id.button_action)
        // The matching card is ready once the server's driver name fills its header.
        waitFor { booking.findViewById<TextView>(R.id.header_name)?.text == "Dave" }
        booking.click(R.id.matching_card_confirm)
        // peek leaves the intent queued for the return.
        waitFor { shadowOf(booking).peekNextStartedActivity() != null }
        return shadowOf(booking).nextStartedActivity
    }

    private fun map(booking: BookingActivity): GoogleMap {
        var map: GoogleMap? = null
        // The map must arrive synchronously for map!! to hold.
        booking.getMapView()!!.getMapAsync { map = it }
        return map!!
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun menuOpensThePassengersScreens() {
        val booking = open()
        // Each item starts one screen, compared by class name without package.
        val opened = listOf(R.id.menu_booking_profile, R.id.menu_booking_payment, R.id.menu_booking_promo,
                R.id.menu_booking_rides, R.id.menu_booking_help, R.id.menu_booking_about).map {
            shadowOf(booking).clickMenuItem(it)
            nextStarted(booking)!!.component!!.shortClassName.substringAfterLast('.')
        }
        assertEquals(listOf("ProfileActivity", "PaymentListActivity", "PromoCodeActivity", "RidesActivity",
                "HelpActivity", "AboutActivity"), opened)
    }

    @Test
    fun sheetsFollowTheJourneyState() {
        // Opened before the device knows its position: no pickup until the aligner finds one.
        shadowOf(SplytApplication.get().getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        val booking = open()
        val host = booking.getSheetHost()!!
        assertTrue(host.getBottomSheet() is BookingBookBottomFragment)
        // The pool booking sheet exists but is hidden.
        assertTrue(host.getSheets().single { it is BottomPplBookFragment }.isHidden)
        // Lets a second of posted work, animations and layout run before the sheet is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val sheet = host.getBottomSheet()!!.view!!
        // Window position of the sheet: its bottom must lie inside the decor view, i.e. the sheet
        // is fully on screen.
        val at = IntArray(2).also { sheet.getLocationInWindow(it) }
        assertTrue(sheet.height > 0 && at[1] + sheet.height <= booking.window.decorView.height)
        // No position yet, so no pickup marker.
        assertTrue(map(booking).markers.isEmpty())
        // Once a position exists, the aligner button moves both the camera and the single marker
        // to it.
        locate(51.5, -0.12)
        booking.click(R.id.button_gps_aligner)
        assertTrue(booking.findViewById<View>(R.id.button_gps_aligner)!!.isSelected)
        assertEquals(LatLng(51.5, -0.12), map(booking).cameraPosition.target)
        assertEquals(LatLng(51.5, -0.12), map(booking).markers.single().position)

        // A classic journey on the server turns the screen to the en-route state after a reload.
        val id = classicJourney()
        reload()
        waitFor { host.getTopSheet() is DriverEnRouteFragment }
        assertTrue(host.getBottomSheet() is BottomRideOptionsFragment)
        assertEquals("Driver on the way", booking.supportActionBar!!.title)
        // The cancel menu item must post exactly one cancel request.
        val counter = CancelCounter().also { EventBus.getDefault().register(it) }
        shadowOf(booking).clickMenuItem(R.id.menu_cancel)
        EventBus.getDefault().unregister(counter)
        assertEquals(1, counter.count)

        // Arrival shows only in the title.
        server.driverArrived(id)
        reload()
        waitFor { booking.supportActionBar!!.title == "Your driver has arrived" }

        // Picking up swaps the top sheet for the on-board one with its ETA.
        server.pickUp(id)
        reload()
        waitFor { host.getTopSheet() is TopOnBoardFragment }
        assertEquals("In ride (Classic)", booking.supportActionBar!!.title)
        assertEquals("Arrival in 7 min", booking.text(R.id.text_eta))
    }

    @Test
    fun aRideForLaterIsPrebookedAndTheNextIsForNow() {
        val booking = open()
        // Now is shown until a time is picked.
        assertEquals("Now", booking.text(R.id.pill_future_time))
        booking.click(R.id.pill_future_time)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // A reload happens while the picker is open; the chosen time below must still show.
        reloadAndWait()
        picker.updateTime(23, 59)
        // Pressing the positive button as a user would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE)
        assertEquals("At 23:59", booking.text(R.id.pill_future_time))
        // The chosen time as the booking state holds it, compared later with what the server
        // stored.
        val time = booking.getMapFragment()!!.bookingState.futureRideTime

        booking.click(R.id.pill_dropoff)
        // The drop-off pill starts the address search for a result.
        val request = shadowOf(booking).nextStartedActivityForResult
        assertEquals(AddressSearchActivity.REQUEST_CODE, request.requestCode)
        // Built with the same intent, as the system would start it.
        val search = start(AddressSearchActivity::class.java, request.intent)
        search.type(R.id.address_search_query, "tower")
        val results = search.findViewById<LinearLayout>(R.id.address_search_results)!!
        // One result for the query once the search answers.
        waitFor { results.childCount == 1 }
        results.getChildAt(0).performClick()
        assertTrue(search.isFinishing)
        // Delivers the search's result intent back to the booking screen.
        shadowOf(booking).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        assertEquals("Tower Bridge", booking.text(R.id.pill_dropoff))
        // Pickup and drop-off markers, joined by one route line.
        assertEquals(listOf("Pick-up", "Drop-off"), map(booking).markers.map { it.title })
        assertEquals(1, map(booking).polylines.size)

        // Stored by the server below as ON_BOARD_CASH.
        BookingConfiguration.paymentMethodType = PaymentType.ON_BOARD_CASH
        booking.click(R.id.button_action)
        waitFor { booking.findViewById<TextView>(R.id.header_name)?.text == "Dave" }
        // The matching card shows the chosen time.
        assertTrue(booking.text(R.id.arrival_inline).endsWith("23:59"))
        booking.click(R.id.matching_card_confirm)
        // A booking for later starts the prebook screen rather than the driver search.
        waitFor { shadowOf(booking).peekNextStartedActivity()?.component?.className == PrebookAcceptActivity::class.java.name }
        val accepted = start(PrebookAcceptActivity::class.java, shadowOf(booking).nextStartedActivity)
        assertEquals("Ride booked", accepted.supportActionBar!!.title)
        // The flipper shows the accepted page.
        assertEquals(R.id.view_pool_countdown_accepted, accepted.findViewById<ViewFlipper>(R.id.view_flipper)!!.currentView.id)
        val prebook = server.list("journeys").last()
        // The server keeps the picked time under selected_params of the last journey it stored.
        assertEquals(time, prebook.getAsJsonObject("active_journey_passenger_group").getAsJsonObject("configuration").get("selected_params").asLong)
        // The prebook leaves p1 without an active journey.
        assertEquals(null, server.activeJourney("p1"))

        // The next booking is for now, from where the device has moved to: it starts the driver
        // search, and the prebook holds no driver from it.
        assertEquals("Now", booking.text(R.id.pill_future_time))
        locate(51.5, -0.12)
        booking.click(R.id.button_gps_aligner)
        // From the moved position, a booking for now starts the driver search in classic mode.
        val intent = bookClassic(booking)
        assertEquals(DriverSearchingActivity::class.java.name, intent.component!!.className)
        assertEquals(SearchMode.CLASSIC, ArgumentReader.read<DriverSearchingActivity.StateProvider>(intent)!!.getSearchMode())
        // assignDriver answers true and gives the active journey driver d1.
        assertTrue(server.assignDriver("p1"))
        val journey = server.activeJourney("p1")!!
        assertEquals("d1", journey.getAsJsonObject("driver").str("_id"))
        val group = journey.getAsJsonObject("active_journey_passenger_group")
        // The pickup is the moved position, not the first one.
        assertEquals(point(51.5, -0.12), group.getAsJsonObject("pickup"))
        val configuration = group.getAsJsonObject("configuration")
        // Ride type, payment, car and pricing as the server stored them.
        assertEquals(listOf("CLASSIC", "ON_BOARD_CASH", "standard", "FIXED"),
                listOf("ride_type", "payment_type", "car", "pricing").map { configuration.str(it) })
    }

    @Test
    fun offlineTapSendsNothing() {
        val booking = open()
        // No active network.
        shadowOf(booking.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        booking.click(R.id.button_action)
        // Sleep and idle give any request time to be sent before the checks.
        Thread.sleep(100)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(server.requests.contains("POST /bookings"))
        // Nothing started, so the booking did not go ahead.
        assertEquals(null, shadowOf(booking).nextStartedActivity)
    }

    @Test
    fun tryPoolBooksThePoolOption() {
        // The journey exists before start-up, so the screen opens in the en-route state.
        val id = classicJourney()
        // Runs the start-up steps first, so the config is read before booking opens.
        startUp()
        val booking = open()
        waitFor { booking.getSheetHost()!!.getTopSheet() is DriverEnRouteFragment }
        val tryPool = booking.findViewById<View>(R.id.button_try_pool)!!
        assertEquals(View.VISIBLE, tryPool.visibility)

        tryPool.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Tapping try-pool reveals the pool booking sheet.
        assertFalse(booking.getSheetHost()!!.getSheets().single { it is BottomPplBookFragment }.isHidden)
        booking.click(R.id.fragment_ppl_book_bottom_action)
        waitFor { shadowOf(booking).peekNextStartedActivity() != null }
        // Its action then starts the driver search in pool mode.
        assertEquals(SearchMode.POOL, ArgumentReader.read<DriverSearchingActivity.StateProvider>(shadowOf(booking).nextStartedActivity)!!.getSearchMode())
        assertEquals("POOL", server.activeJourney("p1")!!.getAsJsonObject("active_journey_passenger_group")
                .getAsJsonObject("configuration").str("ride_type"))
        // Same journey id, so the existing journey was switched to pool rather than replaced.
        assertEquals(id, server.activeJourney("p1")!!.str("_id"))
    }

    @Test
    fun classicJourneyTypeShowsTheClassicRideDetails() {
        // Set on the server before startUp reads the config.
        server.state.getAsJsonObject("config").addProperty("journey_type", "CLASSIC")
        classicJourney()
        startUp()
        val booking = open()
        // Ride details is stacked into the booking stack container.
        shadowOf(booking).clickMenuItem(R.id.menu_ride_details)
        val details = booking.fragmentManager.findFragmentById(R.id.booking_stack_container) as ClassicRideDetailsFragment
        details.view!!.findViewById<View>(R.id.view_pickup_info)!!.performClick()
        // Tapping the pickup info opens a dialog titled for the pick-up point.
        assertEquals("Pick-up point", shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).title)
    }

    @Test
    fun onBoardVotingIsFetchedOnceAndRecorded() {
        val id = classicJourney()
        // Already on board when the screen opens, so the screen starts voting by itself.
        server.pickUp(id)
        val booking = open()
        waitFor { shadowOf(booking).peekNextStartedActivity() != null }
        val intent = shadowOf(booking).nextStartedActivity
        assertEquals(VotingActivity::class.java.name, intent.component!!.className)
        val voting = start(VotingActivity::class.java, intent)
        // Picks each option by its text in the list, in this order.
        listOf("Great", "Yes").forEach { option ->
            voting.findViewById<LinearLayout>(R.id.voting_list)!!.let { list ->
                (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == option }
            }.performClick()
        }
        waitFor { voting.isFinishing }
        // Votes stored on the journey in the order picked.
        val votes = server.activeJourney("p1")!!.getAsJsonArray("votings").map { it.asJsonObject.str("vote") }
        assertEquals(listOf("Great", "Yes"), votes)
        // The options were fetched once for both votes.
        assertEquals(1, server.requests.count { it == "GET /votings" })

        // Nothing is left to vote on: voting ends and the state is reloaded.
        open()
        // A second booking screen fetches the voting list again.
        waitFor { server.requests.count { it == "GET /votings" } == 2 }
        // A progress request must follow that last voting fetch.
        waitFor { server.requests.lastIndexOf("GET /journeys/$id/progress") > server.requests.lastIndexOf("GET /votings") }
    }
}
