/*
 * Builds its five text rows in code, stacked top to bottom in the order added; setJourney fills
 * all five from a Journey2 each time it is called.
 */
package com.zalretro.passenger.ui.view.rides

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.core.model.config.ConfigPaymentType
import com.zalretro.passenger.model.entity.journey.Journey2

/**
 * A past ride in short: the date, from and to, the fare and how it was paid.
 */
class RideSummaryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each row gets its id and a text size in sp from text(); the price is the largest.
     */
    private val dateView = text(R.id.ride_summary_date, 14f)
    private val pickupView = text(R.id.ride_summary_pickup, 16f)
    private val dropoffView = text(R.id.ride_summary_dropoff, 16f)
    private val priceView = text(R.id.ride_summary_price, 22f)
    private val paymentView = text(R.id.ride_summary_payment, 14f)

    init {
        orientation = VERTICAL
        // The fields above are already built, as Kotlin runs initializers and init blocks in
        // declaration order.
        listOf(dateView, pickupView, dropoffView, priceView, paymentView).forEach { addView(it) }
    }

    fun setJourney(journey: Journey2) {
        dateView.text = journey.dateText
        pickupView.text = journey.pickupAddress.orEmpty()
        dropoffView.text = journey.dropoffAddress.orEmpty()
        priceView.text = journey.priceText
        // Chosen from the active passenger group's configuration; no group, no configuration or
        // any other payment type shows the online text.
        paymentView.setText(when (journey.activeJourneyPassengerGroup?.configuration?.paymentType) {
            ConfigPaymentType.ON_BOARD_CARD -> R.string.ride_payment_on_board_card
            ConfigPaymentType.ON_BOARD_CASH -> R.string.ride_payment_on_board_cash
            else -> R.string.ride_payment_online
        })
    }

    private fun text(viewId: Int, sizeSp: Float) = TextView(context).apply {
        id = viewId
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }
}
