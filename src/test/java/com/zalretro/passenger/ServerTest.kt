package com.zalretro.passenger

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zalretro.passenger.config.connection.ConnectionSettings
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.data.store.PassengerStore
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

/**
 * Runs each test against a fresh server stand-in, with nobody signed in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: StubServer
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty(ConnectionSettings.URL_PROPERTY, server.url)
        PassengerStore.passenger = Passenger()
        PassengerStore.token = null
    }

    /** Closes the screens the test started, so that none of them lives on into the next test. */
    @After
    fun stopServer() {
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    /** Runs the main looper until the condition holds, while replies come in. */
    fun waitFor(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
}
