/*
 * Exercises the rides screen for past and prebooked rides against the stub server. Each ride is
 * created for Ben on the server, and a ride for now is also dropped off so that it lands in the
 * history. Tests open RidesActivity with a flag choosing history or upcoming rides. They force
 * list layout so rows exist, then click through to the detail fragments, which load the route,
 * show the map and reach support through the Zendesk SDK. Paging, the empty view and prebook
 * cancelling, both confirmed and refused by the server, are checked through the adapter count and
 * dialogs.
 */
package com.zalretro.passenger.ui.rides

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.ui.activity.rides.RidesActivity
import com.zalretro.passenger.ui.fragment.ridehistory.RideHistoryDetailFragment
import com.zalretro.passenger.ui.fragment.ridehistory.RideHistoryDetailFragment2
import com.zalretro.passenger.ui.view.SplytCustomMapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import com.zendesk.sdk.network.impl.ZendeskConfig
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.cancelPrebook
import stubs.server.createJourney
import stubs.server.dropOff
import stubs.server.str

class RidesTest : ServerTest() {

    /**
     * Ben's server record, the owner of every ride created here.
     */
    private lateinit var ben: JsonObject

    @Before
    fun setUp() {
        ben = signIn("ben@example.com")
    }

    /** Books a ride from King's Cross to Tower Bridge, at [time] or now; a ride for now is also finished. */
    private fun ride(time: Long? = null): String {
        // The first two stored addresses serve as pickup and dropoff for every ride, which is why
        // each row reads King's Cross Station → Tower Bridge.
        val places = server.list("addresses")
        val booking = JsonObject().apply {
            add("pickup", places[0])
            add("dropoff", places[1])
            addProperty("payment", "ON_BOARD_CASH")
        }
        val id = server.createJourney(ben, "CLASSIC", places[0].getAsJsonObject("location"),
                places[1].getAsJsonObject("location"), time, booking).str("_id")!!
        // With a time, the ride stays a prebook. Without one, it is dropped off at once so it
        // counts as a past ride.
        if (time == null) server.dropOff(id)
        return id
    }

    private fun open(prebooked: Boolean = false): RidesActivity =
            start(RidesActivity::class.java, Intent().putExtra(RidesActivity.EXTRA_PREBOOKED, prebooked))

    /**
     * Measures and lays out on every call, so rows exist even after new items arrive; without this
     * getChildAt returns null.
     */
    private fun RidesActivity.list(): RecyclerView = findViewById<RecyclerView>(R.id.fragment_ride_recycler)!!.apply {
        measure(0, 0)
        layout(0, 0, 1000, 1000)
    }

    private fun RidesActivity.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun historyListsRidesAndOpensTheRouteOfOne() {
        ride()
        ride()
        val rides = open()
        waitFor { rides.list().adapter!!.itemCount == 2 }
        val row = rides.list().getChildAt(0)
        assertEquals("King's Cross Station → Tower Bridge", row.findViewById<TextView>(R.id.item_ride_addresses)!!.text.toString())
        assertEquals("£9.07", row.findViewById<TextView>(R.id.item_ride_price)!!.text.toString())

        // A false from performClick also ends the wait, so a row without a click handler makes the
        // next line fail, not loop forever.
        waitFor { rides.findViewById<SplytCustomMapView>(R.id.map_view) != null || !rides.list().getChildAt(0).performClick() }
        val map = rides.findViewById<SplytCustomMapView>(R.id.map_view)!!
        waitFor { map.polylines().isNotEmpty() }
        assertEquals(2, map.polylines()[0].points.size)
        assertEquals("£9.07", rides.text(R.id.ride_summary_price))
        assertEquals("Tower Bridge", rides.text(R.id.ride_summary_dropoff))
        assertEquals("Paid to the driver in cash", rides.text(R.id.ride_summary_payment))
        assertEquals("Dave Driver", rides.text(R.id.driver_info_name))
        val content = rides.findViewById<View>(R.id.view_content)!!.layoutParams as RelativeLayout.LayoutParams
        // The detail content is laid out below the map, which shows the map is present in this
        // layout.
        assertEquals(R.id.map_view, content.rules[RelativeLayout.BELOW])
    }

    /** Opens the details of the one past ride. */
    private fun openDetail(): RidesActivity {
        val rides = open()
        waitFor { rides.list().adapter!!.itemCount == 1 }
        // A click is ignored while the next page is loading, so it is repeated until the detail opens.
        waitFor { rides.findViewById<View>(R.id.button_report_issue) != null || !rides.list().getChildAt(0).performClick() }
        return rides
    }

    @Test
    fun supportOpensTheContactFormAboutTheRide() {
        // Resets the SDK's shared configuration, so each test runs the support setup from scratch.
        ZendeskConfig.INSTANCE.reset()
        val id = ride()
        val rides = openDetail()
        rides.click(R.id.button_report_issue)
        waitFor { ZendeskConfig.INSTANCE.isInitialized }
        waitFor { shadowOf(rides).peekNextStartedActivity() != null }
        assertEquals(ContactZendeskActivity::class.java.name, nextStarted(rides)!!.component!!.className)
        // The support form carries a single custom field, which holds the ride's id.
        assertEquals(id, ZendeskConfig.INSTANCE.customFields.single().value)
    }

    @Test
    fun supportThatFailsToStartSaysSoAndCloses() {
        ZendeskConfig.INSTANCE.reset()
        // With the SDK made unreachable, setup fails: a toast says so and the detail closes,
        // removing the report button.
        ZendeskConfig.INSTANCE.setReachable(false)
        ride()
        val rides = openDetail()
        rides.click(R.id.button_report_issue)
        waitFor { ShadowToast.getTextOfLatestToast() == rides.getString(R.string.dialog_support_init_failed) }
        waitFor { rides.findViewById<View>(R.id.button_report_issue) == null }
    }

    /**
     * Works only if getMapAsync calls back before returning. Otherwise the list is still empty and
     * single() throws.
     */
    private fun SplytCustomMapView.polylines() = mutableListOf<com.google.android.gms.maps.GoogleMap>()
            .also { list -> getMapAsync { list.add(it) } }.single().polylines

    @Test
    fun theOlderDetailShowsTheJourneyItIsGiven() {
        val id = ride()
        val journey = SplytApplication.jsonSerializer().fromJson(server.list("journeys").first { it.str("_id") == id }, Journey::class.java)
        val rides = open()
        // The older detail fragment is handed the journey directly, instead of loading it by id.
        rides.showFragment(RideHistoryDetailFragment.newInstance(journey))
        waitFor { rides.findViewById<View>(R.id.item_ride_summary) != null }
        assertEquals("Ride details", rides.supportActionBar!!.title)
        assertFalse(rides.isFinishing)
        val map = rides.findViewById<SplytCustomMapView>(R.id.map_view)!!
        waitFor { map.polylines().isNotEmpty() }
        val content = rides.findViewById<View>(R.id.view_content)!!.layoutParams as RelativeLayout.LayoutParams
        assertEquals(R.id.map_view, content.rules[RelativeLayout.BELOW])
    }

    @Test
    fun aDetailLeftBeforeItsRouteOrWithoutAJourneyLeavesTheList() {
        val id = ride()
        val rides = open()
        waitFor { rides.list().adapter!!.itemCount == 1 }
        // The server answers the route only after the detail is closed.
        waitFor {
            rides.list().getChildAt(0)?.performClick()
            // The server's lock is held while the detail opens and is backed out of, and the loop
            // repeats until a click did open it.
            synchronized(server) {
                shadowOf(Looper.getMainLooper()).idle()
                val opened = rides.findViewById<View>(R.id.button_report_issue) != null
                if (opened) rides.onBackPressed()
                shadowOf(Looper.getMainLooper()).idle()
                opened
            }
        }
        waitFor { server.requests.contains("GET /journeys/$id") }
        // Gives the late route answer time to reach the detail that was already closed, so a fault
        // from it would show before the checks below.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()

        // Given no journey, this detail removes itself and leaves the list as it was.
        rides.showFragment(RideHistoryDetailFragment2.newInstance(null))
        waitFor { rides.fragmentManager.findFragmentById(R.id.fragment_container) !is RideHistoryDetailFragment2 }
        assertEquals(null, rides.findViewById<View>(R.id.button_report_issue))
        assertEquals(1, rides.list().adapter!!.itemCount)
        assertFalse(rides.isFinishing)
    }

    @Test
    fun scrollingToTheEndLoadsTheSecondPage() {
        // Fifty-five past rides fill a first page of 50. Scrolling to the last row, index 49,
        // loads the remaining 5.
        repeat(55) { ride() }
        val rides = open()
        waitFor { rides.list().adapter!!.itemCount == 50 }
        rides.list().scrollToPosition(49)
        waitFor { rides.list().adapter!!.itemCount == 55 }
    }

    @Test
    fun emptyHistoryShowsTheZeroView() {
        val rides = open()
        waitFor { rides.findViewById<View>(R.id.fragment_ride_zero)!!.visibility == View.VISIBLE }
        assertEquals("You have no past rides", rides.text(R.id.zero_title))
    }

    @Test
    fun cancellingAPrebookAsksThenRemovesIt() {
        // 3600000 ms is one hour ahead, and the next ride is two hours ahead. The first row is the
        // earlier ride, as the check on first below shows.
        val first = ride(System.currentTimeMillis() + 3600000)
        ride(System.currentTimeMillis() + 7200000)
        val rides = open(prebooked = true)
        waitFor { rides.list().adapter!!.itemCount == 2 }
        rides.list().getChildAt(0).findViewById<View>(R.id.item_ride_cancel)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { rides.list().adapter!!.itemCount == 1 }
        val group = server.list("journeys").first { it.str("_id") == first }.getAsJsonObject("active_journey_passenger_group")
        assertEquals("CANCELED", group.str("state"))
    }

    @Test
    fun aRefusedCancelShowsTheReasonAndReloads() {
        val id = ride(System.currentTimeMillis() + 3600000)
        val rides = open(prebooked = true)
        waitFor { rides.list().adapter!!.itemCount == 1 }
        // The ride is cancelled on the server before the tap, so the app's own cancel is refused
        // and it shows the server's reason.
        server.cancelPrebook(id)
        rides.list().getChildAt(0).findViewById<View>(R.id.item_ride_cancel)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { shownMessage() == "This ride is already cancelled" }
        waitFor { rides.findViewById<View>(R.id.fragment_ride_zero)!!.visibility == View.VISIBLE }
        assertEquals("You have no upcoming rides", rides.text(R.id.zero_title))
    }

    /**
     * Returns the message text of the latest dialog, but only while that dialog is an AlertDialog
     * still showing; otherwise it returns null.
     */
    private fun shownMessage(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)
            ?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
