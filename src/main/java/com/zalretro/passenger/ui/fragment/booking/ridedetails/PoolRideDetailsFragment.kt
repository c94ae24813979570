/*
 * Shows a pooled ride's details: it binds the itinerary and up to two other-passenger views, and
 * handles cancellation using a fetched fee. Binding fetches cancel details in refresh mode. The
 * refresh listener stores them and redraws, so the warning switches from the no-fee text to the
 * text with the formatted fee. A cancel tap with no stored details fetches them through the cancel
 * listener. Its success stores them and re-enters the tap handler, which then opens the notifier
 * screen with the fee and currency. The cancelDetails field is the state shared by the tap
 * handler, both listeners and the warning text.
 */
package com.zalretro.passenger.ui.fragment.booking.ridedetails

import android.os.Bundle
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.loader.booking.CancelJourneyDetailsLoader
import com.zalretro.passenger.controller.network.booking.GetCancelJourneyDetailsRequest
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.core.model.journey.Estimate
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.core.model.journey.PoolEstimate
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.fragment.ridedetails.RideDetailsFragment
import com.zalretro.passenger.ui.view.booking.PassengerStatsView
import com.zalretro.passenger.ui.view.booking.PoolItineraryView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoView
import com.zalretro.passenger.util.AmountFormatter
import com.zalretro.passenger.util.ConfigFormatter

/**
 * for pool ride details
 */
class PoolRideDetailsFragment : RideDetailsFragment() {
    private lateinit var viewJourneyItinerary: PoolItineraryView

    private lateinit var userNamePhotoViewOtherParty_A: UserNamePhotoView
    private lateinit var userNamePhotoViewOtherParty_B: UserNamePhotoView

    private lateinit var viewUserStatsOtherParty_A: PassengerStatsView
    private lateinit var viewUserStatsOtherParty_B: PassengerStatsView
    private lateinit var viewOtherPartyBSeparator: View

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        // The !! throws at bind time if the layout lacks this view or it has
        // another type, rather than failing later on first use.
        viewJourneyItinerary = rootView.findViewById<PoolItineraryView>(R.id.view_journey_itinerary)!!
        userNamePhotoViewOtherParty_A = rootView.findViewById<UserNamePhotoView>(R.id.view_namephoto_group_other_A)!!
        userNamePhotoViewOtherParty_B = rootView.findViewById<UserNamePhotoView>(R.id.view_namephoto_group_other_B)!!
        viewUserStatsOtherParty_A = rootView.findViewById<PassengerStatsView>(R.id.view_user_stats_other_A)!!
        viewUserStatsOtherParty_B = rootView.findViewById<PassengerStatsView>(R.id.view_user_stats_other_B)!!
        viewOtherPartyBSeparator = rootView.findViewById<View>(R.id.pooling_with_sep)!!

        viewCancelButton.setOnClickListener { onCancelClicked() }
        // Prefetches in refresh mode so the warning can show the fee before any tap. It does
        // nothing when there is no journey or the active group is not in a cancelable state.
        fetchCancelDetails(true)
    }

    override fun refreshUi() {
        super.refreshUi()
        // Runs before the journey null check, so the warning text updates even when there is no
        // journey.
        updateCancelWarningText()

        val journey = journey ?: return

        viewJourneyItinerary.setJourney(journey)

        val otherPassengerGroup = journey.otherJourneyPassengerGroup

        // run lets return@run skip only the passenger A block when there is no group or no first
        // passenger; the visibility of B below is still set.
        run {
            val otherUserAJourneyPass = otherPassengerGroup?.firstJourneyPassenger ?: return@run
            val otherUserA = otherUserAJourneyPass.passenger
            // Copies the journey passenger's mutual friends onto the passenger object before
            // handing it to both views. The copy is skipped when the passenger is null, and the
            // views then receive null.
            otherUserA?.mutualFriends = otherUserAJourneyPass.mutualFriends
            userNamePhotoViewOtherParty_A.setUser(otherUserA)
            viewUserStatsOtherParty_A.user = otherUserA
            // Mutual friends are forced to show only when this user's passenger is linked with
            // Facebook; a null passenger counts as not linked.
            viewUserStatsOtherParty_A.setForceShowMutual(passenger?.isLinkedWithFacebook ?: false)
        }

        // B is shown only when the group lists more than one passenger: 2 passengers show it, 1
        // hides it. This method only sets B's visibility and gives its views no user data.
        val hasOtherUserB = otherPassengerGroup != null && otherPassengerGroup.passengers!!.size > 1
        ViewUtils.setVisible(userNamePhotoViewOtherParty_B, hasOtherUserB)
        ViewUtils.setVisible(viewUserStatsOtherParty_B, hasOtherUserB)
        ViewUtils.setVisible(viewOtherPartyBSeparator, hasOtherUserB)
    }

    private fun updateCancelWarningText() {
        val strRes: Int
        val fee: CharSequence
        val cancelDetails = cancelDetails

        // With details, the pooled text gets the fee formatted in ConfigFormatter's default
        // currency. Without details, the no-fee string gets an empty argument.
        if (cancelDetails != null) {
            strRes = R.string.booking_cancel_text_pooled
            fee = AmountFormatter.format(cancelDetails.fee, ConfigFormatter.defaultCurrency())
        } else {
            strRes = R.string.booking_cancel_text_pooled_nofee
            fee = ""
        }

        textCancelWarning.text = getString(strRes, fee)
    }

    /**
     * Null until a cancel-details request succeeds. Nothing in this class clears it, so once it is
     * set, later taps go straight to the notifier.
     */
    private var cancelDetails: GetCancelJourneyDetailsRequest.ResponseData? = null

    private fun onCancelClicked() {
        val cancelDetails = cancelDetails

        // A tap without details only starts a fetch. CancelListener calls back here on success, so
        // the second pass opens the notifier.
        if (cancelDetails == null) {
            fetchCancelDetails(false)
        } else {
            val journey = journey ?: return
            val intent = NotifierUserActivity.createIntent(activity, journey, cancelDetails.fee, cancelDetails.currencyCode)
            startActivityForResult(intent, RideDetailsFragment.requestCode)
        }
    }

    private fun fetchCancelDetails(isRefresh: Boolean) {
        val journey = journey ?: return
        if (!journey.isActiveGroupInCancelableState) return
        // Refresh mode picks the listener that only redraws; otherwise the listener continues the
        // cancel tap.
        val listener = if (isRefresh) refreshListener else cancelListener
        CancelJourneyDetailsLoader(activity, listener).load(!isRefresh)
    }

    private inner class CancelListener : GetCancelJourneyDetailsRequest.Listener {
        /**
         * Returns true for every failure and changes no state, so a later tap fetches again.
         */
        override fun onFailure(exception: NetworkException?): Boolean = true

        override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
            cancelDetails = responseData
            // Re-enters the tap handler, which now finds the details and opens the notifier.
            // Unlike the refresh listener, it does not check isAdded first.
            onCancelClicked()
        }
    }

    private inner class RideDetailsListener : GetCancelJourneyDetailsRequest.Listener {
        override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
            // Drops the result once the fragment is detached, since refreshUi touches views and
            // string resources.
            if (!isAdded) return

            cancelDetails = responseData
            refreshUi()
        }
    }

    /**
     * Each listener is created once per fragment and reused for every fetch. As inner classes,
     * they write this fragment's cancelDetails.
     */
    private val refreshListener = RideDetailsListener()
    private val cancelListener = CancelListener()

    /**
     * Falls back to an empty PoolEstimate when the journey has no pool estimate, so the result is
     * never null.
     */
    override fun mapEstimate(estimates: Journey.Estimates): Estimate = estimates.poolEstimate ?: PoolEstimate()

    override fun getLayoutResId(): Int = R.layout.fragment_ride_details_splyt

    override fun getTitle(): String = getString(R.string.booking_ride_details_title)

    /**
     * Redraws after the base class handles the journey update.
     */
    override fun onEvent(event: JourneyUpdatedEvent) { super.onEvent(event); refreshUi() }
}
