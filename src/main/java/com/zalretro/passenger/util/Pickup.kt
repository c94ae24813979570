/*
 * Shows an OK-only dialog for the journey in BaseFragment.JourneyStore; no activity, group or
 * pickup point means nothing is shown.
 */
package com.zalretro.passenger.util

import android.app.AlertDialog
import android.app.Fragment
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.fragment.BaseFragment

/**
 * The pickup details of the current journey.
 */
object Pickup {

    /** Shows where the driver picks the passenger up; nothing without an activity or a journey. */
    fun show(fragment: Fragment) {
        val activity = fragment.activity ?: return
        val group = BaseFragment.JourneyStore.passengerGroup ?: return
        val pickup = group.pickup ?: return
        // Without a journey, or before the driver has arrived, the coming text is used.
        val state = if (BaseFragment.JourneyStore.journey?.hasDriverArrived() == true) R.string.booking_pickup_driver_arrived
        else R.string.booking_pickup_driver_coming
        // The message takes latitude, longitude and the state text as its three arguments, in that
        // order.
        AlertDialog.Builder(activity)
                .setTitle(R.string.booking_pickup_title)
                .setMessage(activity.getString(R.string.booking_pickup_message, pickup.latitude, pickup.longitude, activity.getString(state)))
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
