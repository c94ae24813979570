package com.zalretro.passenger.ui.activity.booking

import android.content.Context
import android.content.Intent
import com.zalretro.passenger.ui.activity.base.FragmentHost

/**
 * The booking screen of a signed-in passenger.
 */
class BookingActivity : FragmentHost() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BookingActivity::class.java))
        }
    }
}
