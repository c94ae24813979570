/*
 * Shows the no-show notice through the notifier base, picking the pool or the classic fragment
 * from the journey's ride type. The base hands the same Arguments to that fragment. finishFlow
 * then moves on to paying what is owed for that journey.
 */
package com.zalretro.passenger.ui.activity.notifier

import android.content.Context
import android.content.Intent
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.ui.activity.payment.PaymentOutstandingActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.notifier.noshow.BaseNoShowFragment
import com.zalretro.passenger.ui.fragment.notifier.noshow.ClassicNoShowFragment
import com.zalretro.passenger.ui.fragment.notifier.noshow.PoolNoShowFragment

/**
 * The no-show notice of a journey the passenger missed: its fee, and the way to pay it.
 */
class NoShowActivity : NotifierUserActivity() {

    private val arguments: BaseNoShowFragment.Arguments?
        get() = readArguments() as? BaseNoShowFragment.Arguments

    /**
     * Any ride type other than POOL, including a missing journey or configuration, gets the
     * classic notice.
     */
    override fun createFragment(): BaseFragment =
            if (arguments?.journey?.activeJourneyPassengerGroup?.configuration?.rideType == RideType.POOL) PoolNoShowFragment()
            else ClassicNoShowFragment()

    /** Goes on to pay the no-show fee. */
    fun finishFlow() {
        // Without a journey id nothing happens and the notice stays open.
        val journeyId = arguments?.journey?.id ?: return
        // The fee is presented as the only outstanding payment: position 1 of 1.
        PaymentOutstandingActivity.start(this, journeyId, 1, 1)
    }

    companion object {
        fun start(context: Context, journey: Journey) {
            context.startActivity(Intent(context, NoShowActivity::class.java)
                    .also { ArgumentReader.putArguments(it, BaseNoShowFragment.Arguments(journey)) })
        }
    }
}
