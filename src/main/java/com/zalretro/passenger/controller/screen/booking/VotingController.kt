package com.zalretro.passenger.controller.screen.booking

import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.action.booking.voting.GetVotingsController
import com.zalretro.passenger.controller.network.booking.voting.GetVotingsRequest
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.booking.VotingActivity

/**
 * @name VotingController
 *
 * *
 * @description The controller of [BookingActivity] that is in charge of the journey voting.<br></br>
 * Shows the on-board menu.
 */
class VotingController
/**
 * @fn VotingController(BookingActivity)
 *
 * *
 * @description Assign the corresponding parameters for the inherited class.
 * *
 * @param bookingActivity The [BookingActivity] that indicate this is the controller in charge.
 */
(//Constructor method.
        bookingActivity: BookingActivity) : BaseBookingController(bookingActivity) {

    companion object

    // Cleared when a fetch starts and set again only by resetLoadState(), so votings are fetched
    // at most once per load cycle.
    private var shouldFetch = true
    private val votingsListener = object : GetVotingsRequest.Listener {
        override fun onSuccess(responseData: GetVotingsRequest.ResponseData) {
            val votings = responseData.votings
            // Only an empty list means there is nothing to vote on.
            if (votings?.size == 0)
                finishVoting()
            else {
                VotingActivity.start(bookingActivity, votings)
            }
        }

        override fun onFailure(ex: NetworkException?): Boolean {
            // A failed fetch leaves shouldFetch false, so a later resume does not retry; the
            // application state is refreshed instead.
            SplytApplication.instance().refreshState()
            return true
        }
    }

    /**
     * @fn getMenuResource()
     *
     * *
     * @description Retrieve the menu id resource of the current controller.
     * *
     * @return The resource id of the menu.
     */
    override fun getMenuResource(): Int {
        return R.menu.menu_booking_on_board
    }

    /**
     * @fn getTitleResource()
     *
     * *
     * @description Retrieve the string resource id naming the screen.
     * *
     * @return The string resource id of the screen.
     */
    override fun getTitleResource(): Int {
        return R.string.anl_screen_journey_voting
    }

    /**
     * @fn onStop()
     *
     * *
     * @description Notify the controller that the activity is no longer visible.
     */
    override fun onStop() {
        super.onStop()

        // Detach from the booking fragment so it stops calling back into this controller while the
        // screen is hidden.
        getBookingFragment().setListener(null)
    }

    /**
     * @fn onResume()
     *
     * *
     * @description The resume event; fetches the votings if needed.
     */
    @Synchronized
    override fun onResume() {
        // Synchronized so the check-and-clear of shouldFetch in loadVotings() is not interleaved
        // with another resume on this controller.
        loadVotings()
    }

    override fun loadVotings() {
        super.loadVotings()
        if (shouldFetch) {
            // Cleared before the request is sent, so a resume while the request is in flight does
            // not start a second one.
            shouldFetch = false
            GetVotingsController(getContext(), votingsListener).fetchVotings()
        }
    }

    /**
     * @fn resetLoadState()
     *
     * *
     * @description Allow the votings to be fetched again.
     */
    override fun resetLoadState() {
        super.resetLoadState()
        shouldFetch = true
    }
}
