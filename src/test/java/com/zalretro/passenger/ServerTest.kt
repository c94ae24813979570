/*
 * Base class of the app tests: each test gets a fresh server, and the app is pointed at its URL.
 * Shared static app state is reset before any screen starts, and every screen the test builds is
 * torn down before the server stops. Helpers sign a passenger in by writing the store directly,
 * start screens through Robolectric, read the intents they start, and spin the main looper until a
 * condition holds.
 */
package com.zalretro.passenger

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.zalretro.passenger.config.connection.ConnectionSettings
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.core.journey.JourneyTiming
import com.zalretro.passenger.core.model.JourneyType
import com.zalretro.passenger.core.settings.AppConfig
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.model.data.app.config.AppInfo
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer
import stubs.server.str

/**
 * Runs each test against a fresh server stand-in, with nobody signed in, no ride set for later, no
 * partner settings read from a config, and the device located at the London Eye.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    /**
     * Replaced in every startServer; JUnit builds the instance first, hence lateinit.
     */
    lateinit var server: StubServer
    /**
     * Controllers in the order built, so teardown can close them newest first.
     */
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = StubServer().start()
        // Read through a system property, so it must be set before any screen connects.
        System.setProperty(ConnectionSettings.URL_PROPERTY, server.url)
        // These stores and flags are static, so without the resets a value set by an earlier test
        // would carry over.
        PassengerStore.passenger = Passenger()
        PassengerStore.token = null
        JourneyTiming.isFutureJourney = false
        BookingConfiguration.isAllowPool = false
        BookingConfiguration.isAllowBookingFuturePool = false
        BookingConfiguration.isAllowPaymentOnBoard = false
        AppInfo.isReferralPromoCodeFeatureEnabled = false
        AppConfig.journeyType = JourneyType.SPLYT
        locate(51.5033, -0.1196)
    }

    /** Grants the location permission and puts the device at that position. */
    fun locate(latitude: Double, longitude: Double) {
        val app = RuntimeEnvironment.getApplication()
        // Granted first so the app may read the location set next.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java))
                .simulateLocation(Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude })
    }

    /** Closes the screens the test started, so that none of them lives on into the next test. */
    @After
    fun stopServer() {
        // Newest first; runCatching keeps one failing teardown from skipping the others and
        // server.stop.
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    /** Runs the main looper until the condition holds, while replies come in. */
    fun waitFor(condition: () -> Boolean) {
        // Up to 1000 rounds with a 10 ms sleep each, so at least about ten seconds before failing.
        repeat(1000) {
            // Runs what was posted to the main looper, so replies handed over from background
            // threads take effect.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The sleep gives server and app threads time to answer.
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Signs the passenger with that email in, as a finished login leaves the app, and gives the server's record of them. */
    fun signIn(email: String): JsonObject {
        // The !! fails at once when the server has no passenger with that email.
        val passenger = server.passenger(email)!!
        val session = server.signIn(passenger)
        PassengerStore.token = session.str("token")
        // Parsed with the app's own serializer from the session's passenger field.
        PassengerStore.passenger = SplytApplication.jsonSerializer().fromJson(session.get("passenger"), Passenger::class.java)
        return passenger
    }

    /** Runs the start-up steps, which read the config, and gives the intent of the screen they open. */
    fun startUp(): Intent {
        val splash = start(SplashActivity::class.java)
        waitFor { splash.isFinishing }
        // The !! fails when the splash finished without starting another screen.
        return nextStarted(splash)!!
    }

    /**
     * Returns only the activity; build still keeps its controller for teardown.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = build(type, intent).get()

    /** Starts the screen and gives its controller, which the test may rebuild; it is closed after the test. */
    fun <T : Activity> build(type: Class<T>, intent: Intent? = null): ActivityController<T> =
            Robolectric.buildActivity(type, intent).setup().also { started.add(it) }

    /** Starts the booking screen and waits until the journey reloads it sent have been answered. */
    fun startBooking(): BookingActivity {
        // Registered before the screen starts so no update event is missed.
        val updates = JourneyUpdates().also { EventBus.getDefault().register(it) }
        // Progress requests already sent, so only those of this screen are counted.
        val loads = server.requests.count { it.endsWith("/progress") }
        val booking = start(BookingActivity::class.java)
        // Needs at least one update and one per new progress request, e.g. 2 requests since start
        // need a count of 2.
        waitFor { updates.count > 0 && updates.count >= server.requests.count { it.endsWith("/progress") } - loads }
        // Unregistered so the counter stops receiving once the wait is over.
        EventBus.getDefault().unregister(updates)
        return booking
    }

    /**
     * Bus subscriber; the event bus finds onEvent by its name and event type.
     */
    class JourneyUpdates {
        var count = 0
        fun onEvent(event: JourneyUpdatedEvent) {
            count++
        }
    }

    /**
     * Consumes the intent: each call gives the next started one, then null.
     */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)

    /**
     * performClick runs the click listener at once on this thread.
     */
    fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
}
