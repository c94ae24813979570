/*
 * Binds classic matching data into the shared card layout, with the mutual-friends section hidden
 * and the confirm label set for a classic booking.
 */
package com.zalretro.passenger.ui.view.matching.card

import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.view.matching.data.ClassicMatchingData
import com.zalretro.passenger.ui.view.matching.model.MatchingCardModel

/**
 * The classic choice of the matching step: the driver, the price and times, payment, pricing and car.
 */
class ClassicCard(frame: View, card: MatchingCardModel<ClassicMatchingData>)
    : ClassicMatchingCard<ClassicMatchingData, MatchingCardModel<ClassicMatchingData>>(frame, card, false) {

    init {
        confirmTextView.setText(R.string.matching_book_classic)
        // The frame must contain the mutual-friends section, or the non-null assertion throws.
        ViewUtils.setVisible(frame.findViewById<View>(R.id.mutual_friends_frame)!!, false)
    }

    override fun bind(data: ClassicMatchingData) {
        super.bind(data)
        // The header is bound only when the match has a driver.
        data.match.driver?.let { header.bindUser(it) }
        // A missing price shows empty text.
        priceTimeFrame.setPrice(data.match.price.orEmpty())
        // Missing arrival or travel times are passed as zero.
        priceTimeFrame.setArrival(data.match.arrival ?: 0, data.match.travel ?: 0)
        // The scheduled time is set only when the data has one.
        data.scheduledTime?.let { priceTimeFrame.setScheduledTime(it) }
        updatePaymentState()
        updateFacebookButton()
    }
}
