/*
 * Runs two startup controllers one after the other, then hands over to the next screen. onCreate
 * starts the config step; its callback starts the completed step only when the config step reports
 * COMPLETED, and that step's callback chooses the destination and closes the splash.
 */
package com.zalretro.passenger.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.zalretro.passenger.controller.action.step.CompletedController
import com.zalretro.passenger.controller.action.step.ConfigController
import com.zalretro.passenger.controller.action.step.StepTask
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.model.model.ApplicationState
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.registration.SignUpActivity
import com.zalretro.passenger.ui.activity.zero.ZeroScreenActivity

/**
 * The launcher: runs the startup steps (the server's configuration, then the final step), then opens the out-of-service
 * screen when the area is out of service, booking for a signed-in passenger, else sign-up.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ConfigController(this, configCallback).execute()
    }

    /**
     * Property initializers run during construction, so both callbacks exist before onCreate
     * passes one to a controller.
     */
    private val configCallback = object : StepTask.Callback() {
        override fun onStatus(status: StepTask.Status) {
            // Any other status starts nothing further and leaves the splash on screen.
            if (status == StepTask.Status.COMPLETED) CompletedController(this@SplashActivity, stepCallback).execute()
        }
    }

    private val stepCallback = object : StepTask.Callback() {
        override fun onStatus(status: StepTask.Status) {
            if (status != StepTask.Status.COMPLETED) return
            if (ApplicationState.getInstance().isOutOfService) {
                ZeroScreenActivity.start(this@SplashActivity)
            } else if (PassengerStore.passenger.email != null) {
                // A stored email is what counts as signed in here.
                BookingActivity.start(this@SplashActivity)
            } else {
                startActivity(Intent(this@SplashActivity, SignUpActivity::class.java))
            }
            // Finishing removes the splash, so back from the next screen does not return to it.
            finish()
        }
    }
}
