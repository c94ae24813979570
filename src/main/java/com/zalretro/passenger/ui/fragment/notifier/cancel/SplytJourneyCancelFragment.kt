/*
 * Cancel confirmation for a shared journey. After the base onCreate has read the arguments, it
 * takes the fee and the other group's first passenger from the journey in
 * BaseFragment.JourneyStore. The headline shows the fee as an approximate amount, and the title
 * depends on whether a passenger was found.
 */
package com.zalretro.passenger.ui.fragment.notifier.cancel

import android.os.Bundle
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.ui.fragment.BaseFragment

class SplytJourneyCancelFragment : CancelRideFragment() {

    /**
     * It stays 0 until onCreate copies the fee, so titleText formats 0 before then.
     */
    private var fareAmount: Int = 0
    private var firstPassenger: Passenger? = null

    override val contentText: String
        get() = getString(R.string.cancel_splyt_journey_intro_message)

    override fun getTitle(): String
        {
            // With no first passenger, including when no journey was stored, the fallback title is
            // chosen.
            firstPassenger ?: return getString(R.string.cancel_splyt_journey_title_fallback)
            return getString(R.string.cancel_splyt_journey_title)
        }

    override val confirmText: String
        get() = getString(R.string.cancel_splyt_journey_cancel_yes)

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first, since getData returns defaults until the base has filled
        // args.
        super.onCreate(savedInstanceState)
        // With no stored journey this returns early, so fareAmount stays 0 even when the arguments
        // carry a fee.
        val journey = BaseFragment.JourneyStore.journey ?: return
        journey.otherJourneyPassengerGroup?.let {
            firstPassenger = it.firstPassenger
        }
        fareAmount = getData().fee
    }

    override val titleText: String
        get() = getString(R.string.cancel_splyt_journey_intro_approx_title, formatCurrency(fareAmount, getData().currencyCode))
}
