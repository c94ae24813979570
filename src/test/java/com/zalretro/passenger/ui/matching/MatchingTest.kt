/*
 * Tests the matching step of booking. After sign-in and a chosen drop-off, the booking screen
 * shows a driver card with price, rating, and payment, pricing and car selectors. The test object
 * registers on the default EventBus to record payment-change events. It clears the app-wide
 * payment, car and pricing picks before and after each test, because they live in static storage
 * shared across tests. Selection dialogs are found by fragment tag after idling the main looper,
 * and a pick clicks the adapter row whose text matches. Results are checked both on screen and in
 * the stub server's journey and offer records.
 */
package com.zalretro.passenger.ui.matching

import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalretro.passenger.R
import com.zalretro.passenger.ServerTest
import com.zalretro.passenger.core.booking.data.state.Address
import com.zalretro.passenger.model.events.MatchingEvents
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.model.model.feature.PlanType
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferSentActivity
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.util.FeatureStorage
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.activeJourney
import stubs.server.str

class MatchingTest : ServerTest() {

    /**
     * Filled by onEvent while the test is registered. JUnit builds a fresh test instance per test,
     * so the list starts empty.
     */
    private val events = mutableListOf<MatchingEvents.PaymentChanged>()

    /**
     * Public and named onEvent so the EventBus can find it and deliver each payment change posted
     * while the test is registered.
     */
    fun onEvent(event: MatchingEvents.PaymentChanged) {
        events.add(event)
    }

    /** The picks are kept app-wide: each test starts and ends without any. */
    private fun clearPicks() {
        BookingConfiguration.paymentMethod = null
        BookingConfiguration.paymentMethodType = null
        FeatureStorage.car = null
        FeatureStorage.pricing = null
    }

    @Before
    fun reset() {
        clearPicks()
        // Registration must be undone in close, or the default bus would keep this object and
        // deliver later tests' events to it.
        EventBus.getDefault().register(this)
    }

    @After
    fun close() {
        EventBus.getDefault().unregister(this)
        clearPicks()
    }

    /** Signs in, runs the start-up steps (the config brings the cars and pricings) and opens the matching step. */
    private fun openMatching(email: String): BookingActivity {
        signIn(email)
        val booking = start(BookingActivity::class.java, startUp())
        // Setting the drop-off directly on the map's booking state skips address search. The
        // action button then moves on to matching, and the wait ends when the driver card shows
        // the expected driver name.
        booking.getMapFragment()!!.bookingState.dropoff = Address("Tower Bridge", LatLng(51.5055, -0.0754))
        booking.click(R.id.button_action)
        waitFor { booking.findViewById<TextView>(R.id.header_name)?.text == "Dave" }
        return booking
    }

    private fun BookingActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** The list of the open selection dialog with that tag. */
    private fun selectionList(booking: BookingActivity, tag: String): ListView {
        // Idling the main looper first lets a just-requested dialog fragment be committed and
        // shown. Without it, the tag lookup could return null and the cast would fail.
        shadowOf(Looper.getMainLooper()).idle()
        return ((booking.supportFragmentManager.findFragmentByTag(tag) as AppCompatDialogFragment).dialog as AlertDialog).listView
    }

    /** Opens the payment selection and gives its rows. */
    private fun paymentRows(booking: BookingActivity): List<String> {
        booking.click(R.id.payment_box)
        val list = selectionList(booking, "payment_selection")
        // Rows are read through the adapter's toString, the same text that pick matches against.
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    /** A card the passenger adds on the server while the add screen is open. */
    private fun addCard(email: String) = server.passenger(email)!!.getAsJsonArray("payment_methods").add(JsonParser.parseString(
            """{"_id": "pm4", "type": "card", "info": {"last_four_digits": "1111", "card_type": "visa", "expiry_date": "2032-01-01"}}"""))

    /** Taps the row of the open selection dialog. */
    private fun pick(booking: BookingActivity, tag: String, row: String) {
        val list = selectionList(booking, tag)
        // first throws when no row has that text, which fails the test.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == row }
        // performItemClick with a null view still runs the list's item-click listener for that
        // position. Idling afterwards lets the resulting dismissals and updates run.
        list.performItemClick(null, index, index.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun classicCardBooksWithTheChosenPaymentPricingAndCar() {
        val booking = openMatching("anna@example.com")
        // These are the card's defaults before any pick changes them.
        assertEquals("£7.61", booking.text(R.id.price))
        assertEquals("4.8", booking.text(R.id.header_rating_value))

        booking.click(R.id.matching_choice_selector_pricing)
        pick(booking, "pricing_selection", "Metered")
        assertEquals("Metered", booking.text(R.id.choice_selector_text))
        booking.click(R.id.matching_choice_selector_car)
        pick(booking, "car_selection", "Large")
        assertEquals("**** 4242", booking.text(R.id.payment_method_label))
        // With the partner flags as the server starts, paying the driver is not offered. The
        // on-board test below relaxes the flag.
        assertTrue(paymentRows(booking).none { it.startsWith("Pay the driver") })
        // A card added from the dialog is offered in it as the add screen closes.
        pick(booking, "payment_selection", "Add a payment method")
        // The add-payment screen is started for a result, and its request code is checked so the
        // returned result reaches the same handler.
        val add = shadowOf(booking).nextStartedActivityForResult
        assertEquals(794, add.requestCode)
        // The card is placed on the server before the result is handed back. The refresh that
        // follows the added result then finds it, and the still-open dialog grows to five rows.
        addCard("anna@example.com")
        shadowOf(booking).receiveResult(add.intent, PaymentAddActivity.RESULT_ADDED, null)
        waitFor { selectionList(booking, "payment_selection").adapter.count == 5 }
        pick(booking, "payment_selection", "**** 1111")
        // The list holds exactly one payment-change event, so neither the pricing nor the car pick
        // posted one. The event's configuration keeps the classic plan first.
        assertEquals(PlanType.CLASSIC, events.single().config!!.choice.first())
        assertEquals("pm4", BookingConfiguration.paymentMethod!!.id)
        assertEquals("**** 1111", booking.text(R.id.payment_method_label))

        booking.click(R.id.matching_card_confirm)
        // The add screen's intent stays among the started ones: wait for the driver search itself.
        waitFor { shadowOf(booking).peekNextStartedActivity()?.component?.className == DriverSearchingActivity::class.java.name }
        // The booked journey's configuration on the server must carry each pick: classic ride,
        // online payment, the large car and metered pricing.
        val configuration = server.activeJourney("p1")!!.getAsJsonObject("active_journey_passenger_group").getAsJsonObject("configuration")
        assertEquals(listOf("CLASSIC", "ONLINE", "large", "METERED"),
                listOf("ride_type", "payment_type", "car", "pricing").map { configuration.str(it) })

        // The ride's details show the card it was booked with.
        shadowOf(booking).clickMenuItem(R.id.menu_ride_details)
        // The details are shown asynchronously, so the label is read after a wait.
        waitFor { booking.findViewById<TextView>(R.id.payment_method_label)?.text == "**** 1111" }
    }

    @Test
    fun onBoardPaymentIsOfferedAsThePartnerAllowsIt() {
        // The flag is changed on the server state before matching opens, so the screens see the
        // relaxed rule from the start.
        server.state.getAsJsonObject("partner").getAsJsonObject("flags").addProperty("is_online_payment_method_required", false)
        assertTrue(paymentRows(openMatching("anna@example.com")).containsAll(listOf("Pay the driver by card", "Pay the driver in cash")))
    }

    @Test
    fun poolMatchSendsAnOffer() {
        val booking = openMatching("anna@example.com")
        val tabs = booking.findViewById<com.zalretro.passenger.ui.view.matching.MatchingTabView>(R.id.matching_tabs)!!
        // The right tab swaps the classic driver card for the list of pool matches.
        tabs.right.performClick()
        val pool = booking.findViewById<android.view.ViewGroup>(R.id.matching_pool_list)!!.getChildAt(0)
        assertEquals("Ben", pool.findViewById<TextView>(R.id.header_name)!!.text.toString())
        assertEquals("2 mutual friends", pool.findViewById<TextView>(R.id.mutual_friends_title)!!.text.toString())
        // Confirming a pool match sends an offer to the other passenger and starts the sent-offer
        // screen for a result. The server then holds exactly one pending offer from p1 to p2.
        pool.findViewById<TextView>(R.id.matching_card_confirm)!!.performClick()
        waitFor { shadowOf(booking).peekNextStartedActivityForResult() != null }
        val request = shadowOf(booking).nextStartedActivityForResult
        assertEquals(5592, request.requestCode)
        assertEquals(PoolOfferSentActivity::class.java.name, request.intent.component!!.className)
        val offer = server.list("pool_offers").single()
        assertEquals(listOf("p1", "p2", "PENDING"), listOf("from", "to", "state").map { offer.str(it) })
    }

    @Test
    fun withoutPaymentMethodThePaymentBoxAddsOne() {
        // This passenger has no payment method, so the card offers a social link and the payment
        // box goes straight to the add screen instead of a dialog.
        val booking = openMatching("ben@example.com")
        assertEquals("Link your social account", booking.text(R.id.matching_card_action))
        booking.click(R.id.payment_box)
        val request = shadowOf(booking).nextStartedActivityForResult
        assertEquals(794, request.requestCode)
        assertEquals(PaymentAddActivity::class.java.name, request.intent.component!!.className)

        // The added card pays.
        addCard("ben@example.com")
        // Handing back the added result makes the screen pick up the new card as its payment
        // method.
        shadowOf(booking).receiveResult(request.intent, PaymentAddActivity.RESULT_ADDED, null)
        waitFor { booking.findViewById<TextView>(R.id.payment_method_label)?.text == "**** 1111" }
    }
}
