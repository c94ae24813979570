/*
 * Base of the controllers that BookingActivity uses per journey state; subclasses supply the menu
 * and title resources, while this class keeps the GPS follow flag and sends bookings. book reads
 * the booking state from the map fragment and sends it through BookingSender. On success it either
 * clears the prebook time and opens the prebook confirmation, or stores the new journey as current
 * and opens the driver search. The global JourneyTiming flag is set before sending and read in the
 * callback, which ties the two steps together.
 */
package com.zalretro.passenger.controller.screen.booking

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.gps.GpsAlignerController
import com.zalretro.passenger.controller.network.booking.BookRequest
import com.zalretro.passenger.controller.sender.booking.BookingSender
import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.core.event.BookingEvents
import com.zalretro.passenger.core.journey.JourneyTiming
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.ui.activity.matching.future.PrebookAcceptActivity
import com.zalretro.passenger.ui.fragment.BookingMapFragment
import de.greenrobot.event.EventBus

/**
 * @name BaseBookingController
 *
 * @description The screen controller of [BookingActivity] for one journey state: its menu, its
 * screen name, the GPS alignment of the map and the booking action.
 */
abstract class BaseBookingController(protected val bookingActivity: BookingActivity) : GpsAlignerController {

    /**
     * Only this class and its subclasses change the flag; toggleGpsAlignment flips it and asks the
     * map to redraw.
     */
    override var isGpsAligned: Boolean = false
        protected set

    fun getContext(): Context = bookingActivity

    /**
     * Throws when the activity has no map fragment, so every method that calls this needs the
     * fragment to exist.
     */
    fun getBookingFragment(): BookingMapFragment = bookingActivity.getMapFragment()!!

    /**
     * @fn getMenuResource()
     *
     * @description The options menu of the state; 0 for none.
     */
    abstract fun getMenuResource(): Int

    abstract fun getTitleResource(): Int

    open fun onResume() {}

    open fun onStop() {}

    open fun loadVotings() {}

    open fun resetLoadState() {}

    /**
     * @fn finishVoting()
     *
     * @description Nothing is left to vote on: the application state is refreshed, which moves the
     * screen on.
     */
    fun finishVoting() {
        SplytApplication.instance().refreshState()
    }

    /**
     * @fn toggleGpsAlignment()
     *
     * @description Follows the GPS position on the map, or stops following it.
     */
    fun toggleGpsAlignment() {
        isGpsAligned = !isGpsAligned
        // The map is refreshed right after the flip, so it reads the new value.
        getBookingFragment().refreshMap()
    }

    /**
     * @fn book(RideType)
     *
     * @description Sends the booking being prepared; on success a prebooked ride is confirmed and
     * the next booking is for now again, and for a ride now the driver search opens in the mode of
     * the booking.
     */
    open fun book(rideType: RideType) {
        val state = getBookingFragment().bookingState
        // Set from whether a future time is chosen, before the request goes out; onSuccess
        // branches on this shared flag, not on state, so any change to the flag in between changes
        // the branch taken.
        JourneyTiming.isFutureJourney = state.futureRideTime != null
        BookingSender(bookingActivity, object : BookRequest.Listener {
            override fun onSuccess(data: BookRequest.ResponseData) {
                if (JourneyTiming.isFutureJourney) {
                    // Clearing the time makes the next booking one for now; PillUpdated is then
                    // posted on the default EventBus, and the return skips the driver search.
                    state.futureRideTime = null
                    EventBus.getDefault().post(BookingEvents.PillUpdated())
                    PrebookAcceptActivity.start(bookingActivity)
                    return
                }
                PassengerStore.passenger.current = data.journey
                // Only POOL selects the pool search; every other ride type gets CLASSIC.
                val mode = if (rideType == RideType.POOL) DriverSearchingActivity.SearchMode.POOL else DriverSearchingActivity.SearchMode.CLASSIC
                DriverSearchingActivity.start(bookingActivity, mode)
                bookingActivity.onJourneyChanged()
            }

            // Failures get no handling here, and false is passed back to BookingSender.
            override fun onFailure(e: NetworkException?): Boolean = false
        }).send(state, rideType, BookingConfiguration())
    }
}
