/*
 * Keeps three child containers, top, bottom and pool, filled with the BookingSheetFragments of the
 * current journey phase. refreshContent, called by BaseFragment once the view is bound, runs
 * showSheets. showSheets compares each container with the wanted class and replaces only what
 * differs, all in one transaction. The pool sheet is always added hidden, and only
 * PoolSheetToggled events show or hide it. currentPhase reads the journey from JourneyStore at
 * each call, so the sheets follow the journey only when showSheets runs again.
 */
package com.zalretro.passenger.ui.fragment

import android.app.Fragment
import com.zalretro.passenger.R
import com.zalretro.passenger.core.event.BookingEvents
import com.zalretro.passenger.core.event.RideEvents
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.fragment.bottomsheet.BookingBookBottomFragment
import com.zalretro.passenger.ui.fragment.bottomsheet.BookingSheetFragment
import com.zalretro.passenger.ui.fragment.bottomsheet.BottomPplBookFragment
import com.zalretro.passenger.ui.fragment.bottomsheet.BottomRideOptionsFragment
import com.zalretro.passenger.ui.fragment.bottomsheet.DriverEnRouteFragment
import com.zalretro.passenger.ui.fragment.bottomsheet.TopOnBoardFragment
import de.greenrobot.event.EventBus

/**
 * Shows the booking sheets of the current journey state: the book sheet (and the pool sheet, hidden
 * until it is opened) without a journey, the driver en route and ride options while waiting, and
 * the on-board sheet during the ride.
 */
class BookingSheetHostFragment : BaseFragment() {

    enum class Phase { BOOK, DRIVER_EN_ROUTE, ON_BOARD }

    override fun getLayoutResId(): Int = R.layout.fragment_booking_sheet_host

    override fun refreshContent() = showSheets()

    /**
     * Puts the sheets of the current phase in their containers; a persistent sheet that stays in
     * its container is kept, and new sheets move out of the way of a stacked fragment.
     */
    fun showSheets() {
        // Before the view is bound the child containers do not exist.
        if (!isViewBound()) return
        // Each list is in CONTAINERS order: top, bottom, pool. Null means that container must be
        // empty. Going from DRIVER_EN_ROUTE to ON_BOARD, for example, replaces the top sheet and
        // empties the bottom and pool containers.
        val wanted = when (currentPhase()) {
            Phase.BOOK -> listOf(null, BookingBookBottomFragment::class.java, BottomPplBookFragment::class.java)
            Phase.DRIVER_EN_ROUTE -> listOf(DriverEnRouteFragment::class.java, BottomRideOptionsFragment::class.java, BottomPplBookFragment::class.java)
            Phase.ON_BOARD -> listOf(TopOnBoardFragment::class.java, null, null)
        }
        val transaction = childFragmentManager.beginTransaction()
        var changed = false
        // zip pairs each container with its wanted class by position.
        CONTAINERS.zip(wanted).forEach { (container, type) ->
            val shown = childFragmentManager.findFragmentById(container) as? BookingSheetFragment
            // A persistent sheet of the wanted class is kept with its state. A sheet of the same
            // class that is not persistent is replaced by a fresh instance.
            if (shown != null && shown.javaClass == type && shown.isPersistent()) return@forEach
            if (shown == null && type == null) return@forEach
            shown?.let { transaction.remove(it) }
            type?.let {
                // Created through the class's no-argument constructor, so every sheet class needs
                // one.
                val sheet = it.newInstance()
                transaction.add(container, sheet)
                // The pool sheet starts hidden until a PoolSheetToggled event opens it.
                if (sheet is BottomPplBookFragment) transaction.hide(sheet)
            }
            changed = true
        }
        // Nothing is committed when every container already matches.
        if (!changed) return
        // Committed at once so getSheets and the find calls see the new sheets immediately;
        // allowing state loss lets this run after the state is saved.
        transaction.commitNowAllowingStateLoss()
        // Posted so the new sheets are in place first; the stacked-fragment handler is told only
        // while it is showing.
        rootView.post { (activity as? BookingActivity)?.takeIf { it.stackedFragmentHandler.isShowing }?.notifyBottomSheetShown() }
    }

    fun getSheets(): List<BookingSheetFragment> =
            CONTAINERS.mapNotNull { childFragmentManager.findFragmentById(it) as? BookingSheetFragment }

    fun getTopSheet(): BookingSheetFragment? = childFragmentManager.findFragmentById(R.id.sheet_top_container) as? BookingSheetFragment

    fun getBottomSheet(): BookingSheetFragment? = childFragmentManager.findFragmentById(R.id.sheet_bottom_container) as? BookingSheetFragment

    /**
     * Toggles the map's GPS alignment through the booking controller.
     */
    fun onGpsPinClicked() {
        (activity as? BookingActivity)?.getMapFragment()?.controller?.toggleGpsAlignment()
        // Posted even when no booking activity or controller is found.
        EventBus.getDefault().post(BookingEvents.GpsAlignChanged())
    }

    /** The pool sheet shows while it is open. */
    fun onEvent(event: RideEvents.PoolSheetToggled) {
        // Without a pool sheet the event is ignored.
        val pool: Fragment = childFragmentManager.findFragmentById(R.id.sheet_pool_container) ?: return
        val transaction = childFragmentManager.beginTransaction()
        if (event.isOpen) transaction.show(pool) else transaction.hide(pool)
        // This commit is scheduled rather than immediate, so the change applies on a later
        // main-thread pass.
        transaction.commitAllowingStateLoss()
    }

    companion object {
        /**
         * The order matches the wanted lists in showSheets.
         */
        private val CONTAINERS = listOf(R.id.sheet_top_container, R.id.sheet_bottom_container, R.id.sheet_pool_container)

        /** The phase of the passenger's current journey. */
        fun currentPhase(): Phase {
            val journey = JourneyStore.journey
            return when {
                // Waiting for the driver is checked first, so it wins even when the journey state
                // also holds; with no journey the phase is BOOK.
                journey?.activeJourneyPassengerGroup?.isWaitingForDriver == true -> Phase.DRIVER_EN_ROUTE
                journey?.isActiveGroupInJourneyState() == true -> Phase.ON_BOARD
                else -> Phase.BOOK
            }
        }
    }
}
