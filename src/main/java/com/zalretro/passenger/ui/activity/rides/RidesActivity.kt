/*
 * Hosts the passenger's ride lists. The EXTRA_PREBOOKED flag of the starting intent picks both the
 * first fragment and the title, and showRideDetail stacks a ride's detail above the list. The
 * title is withdrawn while anything is on the back stack, which leaves it to the detail.
 */
package com.zalretro.passenger.ui.activity.rides

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.passenger.R
import com.zalretro.passenger.model.entity.journey.Journey2
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.ridehistory.PrebookListFragment
import com.zalretro.passenger.ui.fragment.ridehistory.RideHistoryDetailFragment2
import com.zalretro.passenger.ui.fragment.ridehistory.RideHistoryListFragment

/**
 * The passenger's rides: the past rides and their details, or, started with [EXTRA_PREBOOKED], the
 * prebooked rides to come.
 */
class RidesActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    /** The list's title; a detail over it shows its own. */
    override fun getTitleText(): String? = if (fragmentManager.backStackEntryCount > 0) null else
            getString(if (intent.getBooleanExtra(EXTRA_PREBOOKED, false)) R.string.title_activity_prebooked_rides else R.string.title_activity_rides)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // The flag defaults to false, so an intent without it shows the history.
            showFragment(if (intent.getBooleanExtra(EXTRA_PREBOOKED, false)) PrebookListFragment() else RideHistoryListFragment())
        }
    }

    /**
     * Opens the details of a past ride over the list.
     */
    fun showRideDetail(journey: Journey2) {
        showFragment(RideHistoryDetailFragment2.newInstance(journey))
    }

    companion object {
        /** A boolean extra: true shows the prebooked rides instead of the history. */
        const val EXTRA_PREBOOKED = "prebooked"

        /**
         * The extra is always put here, so an activity started this way never relies on the
         * missing-extra default.
         */
        fun start(context: Context, prebooked: Boolean = false) {
            context.startActivity(Intent(context, RidesActivity::class.java).putExtra(EXTRA_PREBOOKED, prebooked))
        }
    }
}
