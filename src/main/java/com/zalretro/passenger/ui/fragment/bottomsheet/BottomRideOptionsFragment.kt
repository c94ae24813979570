/*
 * Bottom sheet showing ride options and a try-pool button whose visibility follows the journey
 * state. Views are bound once. The button's visibility is recomputed on resume and on every
 * journey update. While the sheet is resumed, a shared pool-offer flag is set to true, and onPause
 * clears it.
 */
package com.zalretro.passenger.ui.fragment.bottomsheet

import android.os.Bundle
import android.view.View
import com.zalretro.common.util.setVisible
import com.zalretro.passenger.R
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.core.journey.JourneyTiming
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.core.model.pool.PoolOfferSettings
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.booking.RideOptionsView

class BottomRideOptionsFragment : BookingSheetFragment() {

    private var rideOptionsView: RideOptionsView? = null
    private var tryPoolButton: View? = null

    override fun getLayoutResId() = R.layout.fragment_booking_bottom_ride_options
    override val isSlidable = false
    /**
     * Height used for sliding is the options view's measured height, or 0 before the view is
     * bound.
     */
    override val slideHeight: Int get() = rideOptionsView?.height ?: 0
    override val slideDirection = BookingSheetFragment.SlideDirection.BOTTOM

    override fun onResume() {
        super.onResume()
        refreshContent()
        // Set here and reset in onPause, so the flag is true only while this sheet is in the
        // resumed state.
        PoolOfferSettings.isPoolOfferReceivedChangeScreenDisable = true

    }

    override fun onPause() {
        super.onPause()
        PoolOfferSettings.isPoolOfferReceivedChangeScreenDisable = false
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        rideOptionsView = rootView.findViewById<View>(R.id.view_ride_options) as? RideOptionsView
        tryPoolButton = rootView.findViewById<View>(R.id.button_try_pool)

        tryPoolButton?.setOnClickListener(TryPoolClickListener)
        rideOptionsView?.setDelegate(getHostFragment())
    }

    override fun refreshContent() {
        super.refreshContent()

        val passenger = BaseFragment.JourneyStore.passenger
        // Shows only for a classic journey in journey state whose current pool id is non-empty and
        // where pooling is allowed. A null passenger or null current entry yields false.
        val tryPoolButtonVisible = passenger?.isJourneyState == true &&
                BaseFragment.JourneyStore.isClassic &&
                (!passenger?.current?.poolId.isNullOrEmpty() &&
                        isPoolAllowed())

        tryPoolButton?.setVisible(tryPoolButtonVisible)
    }

    // Whether pooling is allowed for the current (future or immediate) booking
    private fun isPoolAllowed(): Boolean {
        // Future journeys check the future-pool setting; every other booking checks the plain pool
        // setting.
        return if (JourneyTiming.isFutureJourney) BookingConfiguration.isAllowBookingFuturePool else BookingConfiguration.isAllowPool
    }

    @Suppress("unused")
    fun onEvent(event: JourneyUpdatedEvent) {
        refreshContent()
    }
}
