/*
 * Top sheet shown while the driver is on the way, holding a toolbar, a pickup info view and a
 * cancel menu item. Views are bound once, and the inner toolbar is handed to the fragment host.
 * Each refresh restyles the toolbar and passes the current journey to the pickup view. Journey
 * update events rebuild the options menu and then refresh the content. Stacked fragments being
 * shown or hidden switch the GPS aligner animation on or off.
 */
package com.zalretro.passenger.ui.fragment.bottomsheet

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.fragment.FragmentCallback
import com.zalretro.passenger.R
import com.zalretro.passenger.core.event.RideEvents
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup.PassengerGroupState
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.booking.BookingPickupInfoView
import com.zalretro.passenger.util.Pickup
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.shared.stack.StackedFragmentHandler
import de.greenrobot.event.EventBus

class DriverEnRouteFragment : BookingSheetFragment(), BookingPickupInfoView.Delegate, StackedFragmentHandler.Listener {

    private var toolbar: SplytToolbar? = null
    private var pickupInfoView: BookingPickupInfoView? = null

    override fun getLayoutResId() = R.layout.fragment_booking_driver_en_route
    override fun getTitle(): String {
        var titleResId = R.string.booking_driver_en_route_title
        val group = BaseFragment.JourneyStore.passengerGroup
        // Only a non-null group whose state is ARRIVED swaps in the arrived title; otherwise the
        // en-route title stays.
        if (group != null && group.state === PassengerGroupState.ARRIVED) {
            titleResId = R.string.booking_driver_en_route_arrived_title
        }
        return getString(titleResId)
    }

    override fun isPersistent() = true
    override val isSlidable = false
    override val slideDirection = BookingSheetFragment.SlideDirection.TOP
    /**
     * Offset used when sliding is the pickup view's bottom edge, or 0 until that view is bound.
     */
    override val slideOffset: Int get() = pickupInfoView?.bottom ?: 0

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        toolbar = rootView.findViewById<View>(R.id.view_toolbar) as? SplytToolbar
        pickupInfoView = rootView.findViewById<View>(R.id.view_pickup_info) as? BookingPickupInfoView

        fragmentHost?.setToolbar(toolbar?.toolbar, false)
        pickupInfoView?.setDelegate(this)
    }

    override fun refreshContent() {
        super.refreshContent()

        ViewUtils.ToolbarStyler.style(toolbar)
        pickupInfoView?.setJourney(BaseFragment.JourneyStore.journey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment gets no options menu callbacks, so the cancel item would
        // never reach onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_cancel) {
            // Cancel is only posted as an event for a subscriber to act on. The item still goes to
            // the superclass, whose return value decides whether it counts as consumed.
            EventBus.getDefault().post(RideEvents.CancelRequested())
        }
        return super.onOptionsItemSelected(item)
    }

    @Suppress("unused")
    fun onEvent(event: JourneyUpdatedEvent) {
        // Forces the options menu to be recreated before the content refresh, so it is rebuilt on
        // each journey update.
        activity?.invalidateOptionsMenu()
        refreshContent()
    }

    override fun onStackedFragmentHidden(handler: StackedFragmentHandler, fragment: FragmentCallback, animated: Boolean) {
        animateGpsAligner(false)
    }

    override fun onStackedFragmentShown(handler: StackedFragmentHandler, fragment: FragmentCallback, animated: Boolean) {
        animateGpsAligner(true)
    }

    override fun onPickupInfoClicked(view: BookingPickupInfoView) {
        Pickup.show(this)
    }
}
