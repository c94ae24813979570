/*
 * Binds pool matching data: the matched passenger goes into the header, their mutual friends into
 * their section, the saving into the price and the pick-up ETA into the arrival.
 */
package com.zalretro.passenger.ui.view.matching.card

import android.view.View
import com.zalretro.passenger.R
import com.zalretro.passenger.model.model.feature.PlanType
import com.zalretro.passenger.ui.view.matching.MutualFriendsView
import com.zalretro.passenger.ui.view.matching.data.PoolMatchingData
import com.zalretro.passenger.ui.view.matching.model.MatchingCardModel

/**
 * A passenger to share the ride with: the mutual friends, the saving and the pickup time.
 */
class PoolCard(frame: View, card: MatchingCardModel<PoolMatchingData>)
    : ClassicMatchingCard<PoolMatchingData, MatchingCardModel<PoolMatchingData>>(frame, card, false) {

    override val cardType: PlanType
        get() = PlanType.POOL

    override fun bind(data: PoolMatchingData) {
        super.bind(data)
        header.bindUser(data.match)
        // A new MutualFriendsView wraps the section's frame on each bind.
        MutualFriendsView(frame.findViewById<View>(R.id.mutual_friends_frame)!!).bind(data.match)
        val estimate = data.match.estimates?.poolEstimate
        // The saving gets a leading minus; with no pool estimate only the minus is shown.
        priceTimeFrame.setPrice("-" + (estimate?.getSavingsPercentString(true) ?: ""))
        // A missing ETA is passed as zero, and the travel time is always zero.
        priceTimeFrame.setArrival(estimate?.pickupEta ?: 0, 0)
        updatePaymentState()
        updateFacebookButton()
    }
}
