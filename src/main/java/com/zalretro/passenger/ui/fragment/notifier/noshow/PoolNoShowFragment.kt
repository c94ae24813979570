/*
 * Pool no-show text: with a payin the title reuses the classic caption with the formatted amount;
 * otherwise it shows a fee estimated from the journey's price estimates. The body is always the
 * pool message, and the icon is the photo of the passenger the base class picked.
 */
package com.zalretro.passenger.ui.fragment.notifier.noshow

import android.view.View
import com.zalretro.passenger.R

class PoolNoShowFragment : BaseNoShowFragment() {
    override val titleText: String get() {
        return if (hasPayin) getString(R.string.no_show_fee_caption_classic, getFormatAmount()) else getString(
            R.string.no_show_fee_caption_pool,
            formatCurrency(contestFee, currencyCode)
        )
    }

    // Upper classic price scaled by the pool saving percentage
    private val contestFee: Int
        private get() {
            val upper = journey?.activeJourneyPassengerGroup?.estimates?.classicEstimate?.priceRange?.upper ?: 0
            val savingPercent = journey?.activeJourneyPassengerGroup?.estimates?.poolEstimate?.savingPercent ?: 0.0f
            // The float product is truncated toward zero, e.g. upper 999 and savingPercent 12.5
            // give 124.875 and so 124; a missing upper or saving gives 0.
            return (upper * (savingPercent / 100)).toInt()
        }
    /**
     * Read from the classic estimate, the same source as the upper price, and may be null.
     */
    private val currencyCode: String?
        private get() = journey?.activeJourneyPassengerGroup?.estimates?.classicEstimate?.currencyCode

    override val contentText: String get() {
        return getString(R.string.no_show_fee_message_pool)
    }

    override fun createIconView(): View {
        // Divides the pixel dimension by screen density and truncates, e.g. 96 px at density 2.0
        // gives 48.
        return createUserPhotoView((resources.getDimension(R.dimen.notifier_icon_inner_circle_size) / resources.displayMetrics.density).toInt(), passenger)
    }
}
