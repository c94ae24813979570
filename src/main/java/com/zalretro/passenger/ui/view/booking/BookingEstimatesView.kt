/*
 * Shows a ride estimate as two stacked lines, a price line and a pick-up ETA line, and picks what
 * to write by the estimate's subtype. setHidePickupEta only changes the visibility of the second
 * line and does not touch the text that setEstimate wrote.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.common.util.setVisible
import com.zalretro.passenger.R
import com.zalretro.passenger.core.model.journey.ClassicEstimate
import com.zalretro.passenger.core.model.journey.Estimate
import com.zalretro.passenger.core.model.journey.PoolEstimate
import com.zalretro.passenger.util.AmountFormatter
import com.zalretro.passenger.util.ConfigFormatter

/**
 * The estimate of a ride: the classic price or the pool saving, and the pick-up ETA.
 */
class BookingEstimatesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Added in its initializer before etaView, so the price line sits above the ETA line.
     */
    private val priceView = AppCompatTextView(context).also {
        it.id = R.id.text_estimate_price
        addView(it)
    }
    private val etaView = AppCompatTextView(context).also { addView(it) }

    init {
        orientation = VERTICAL
    }

    fun setEstimate(estimate: Estimate) {
        when (estimate) {
            is ClassicEstimate -> {
                // Only the upper bound of the price range is shown; a missing range or bound
                // leaves the price line empty.
                val upper = estimate.priceRange?.upper
                priceView.text = upper?.let {
                    context.getString(R.string.ride_estimate_price, AmountFormatter.format(it, ConfigFormatter.findCurrency(estimate.currencyCode)))
                }.orEmpty()
                // The classic branch has no pick-up ETA to show, so text left over from an earlier
                // pool estimate is cleared.
                etaView.text = ""
            }
            is PoolEstimate -> {
                priceView.text = context.getString(R.string.ride_estimate_saving, estimate.getSavingsPercentString(true))
                etaView.text = estimate.pickupEta?.let { context.getString(R.string.ride_estimate_pickup_eta, it) }.orEmpty()
            }
        }
    }

    fun setHidePickupEta(hide: Boolean) {
        etaView.setVisible(!hide)
    }
}
