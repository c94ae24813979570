/*
 * Top sheet shown while the passenger is on board, holding a toolbar and an ETA view. Views are
 * bound once, and the ETA view gets a delegate created with the fragment. Journey updates and ETA
 * updates both trigger the same full refresh, which restyles the toolbar and pushes the current
 * journey and ETA. Stacked fragments being shown or hidden switch the GPS aligner animation on or
 * off.
 */
package com.zalretro.passenger.ui.fragment.bottomsheet

import android.os.Bundle
import android.view.View
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.fragment.FragmentCallback
import com.zalretro.passenger.R
import com.zalretro.passenger.core.event.EtaEvents
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.booking.BookingProgressEtaView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.shared.stack.StackedFragmentHandler

class TopOnBoardFragment : BookingSheetFragment(), StackedFragmentHandler.Listener {

    private var toolbar: SplytToolbar? = null
    private var etaView: BookingProgressEtaView? = null

    /**
     * Created once per fragment instance, so binding views again reuses the same delegate object.
     */
    private val etaDelegate: BookingProgressEtaView.Delegate = EtaDelegate()

    /**
     * Slide height is the ETA view's bottom edge, or 0 before the view is bound.
     */
    override val slideHeight: Int get() = etaView?.bottom ?: 0

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        etaView = rootView.findViewById<View>(R.id.view_eta) as? BookingProgressEtaView
        etaView?.setDelegate(etaDelegate)

        toolbar = rootView.findViewById<View>(R.id.view_toolbar) as? SplytToolbar
        fragmentHost?.setToolbar(toolbar?.toolbar, false)
    }

    override fun refreshContent() {
        super.refreshContent()

        ViewUtils.ToolbarStyler.style(toolbar)
        etaView?.setJourney(BaseFragment.JourneyStore.journey)
        // ETA and units are read fresh on every refresh, which is why an EtaUpdated event only
        // needs to call refreshContent.
        etaView?.showEta(BaseFragment.JourneyStore.eta, getEtaUnits())
    }

    @Suppress("unused")
    fun onEvent(event: JourneyUpdatedEvent) {
        refreshContent()
    }

    @Suppress("unused")
    fun onEvent(event: EtaEvents.EtaUpdated) {
        refreshContent()
    }

    override fun onStackedFragmentHidden(handler: StackedFragmentHandler, fragment: FragmentCallback, animated: Boolean) {
        animateGpsAligner(false)
    }

    override fun onStackedFragmentShown(handler: StackedFragmentHandler, fragment: FragmentCallback, animated: Boolean) {
        animateGpsAligner(true)
    }

    override fun getLayoutResId() = R.layout.fragment_booking_top_on_board
    override fun getTitle(): String {
        val typeStringId = if (BaseFragment.JourneyStore.isClassic) R.string.generic_classic else R.string.generic_pool
        // Produces "<in-ride title> (<type>)", where type is the classic label for classic
        // journeys and the pool label for all others.
        return String.format("%s (%s)", getString(R.string.booking_in_ride_title), getString(typeStringId))
    }

    override fun isPersistent() = true
    override val isSlidable = false
    override val slideDirection = BookingSheetFragment.SlideDirection.TOP
}
