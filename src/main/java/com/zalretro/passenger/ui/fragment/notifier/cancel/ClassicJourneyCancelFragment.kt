/*
 * Cancel confirmation for a classic journey. The headline embeds the cancellation fee from the
 * arguments, formatted in its currency. The screen title, message and confirm label are fixed
 * strings.
 */
package com.zalretro.passenger.ui.fragment.notifier.cancel

import com.zalretro.passenger.R

class ClassicJourneyCancelFragment : CancelRideFragment() {

    override val titleText: String
        get() {
            // An unknown currency uses the default.
            val fee = formatCurrency(getData().fee, getData().currencyCode)
            return getString(R.string.cancel_classic_journey_intro_title, fee)
        }

    override val contentText: String
        get() = getString(R.string.cancel_classic_journey_intro_message)

    /**
     * titleText fills the headline view; this separately overrides getTitle from the base class.
     */
    override fun getTitle(): String
        = getString(R.string.cancel_classic_journey_title)

    override val confirmText: String
        get() = getString(R.string.cancel_classic_journey_cancel_yes)
}
