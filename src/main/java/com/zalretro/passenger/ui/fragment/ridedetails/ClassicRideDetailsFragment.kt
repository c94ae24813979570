/*
 * Shows ride details for classic (non-pool) journeys on top of RideDetailsFragment. The cancel
 * button loads cancellation details, and a successful load opens NotifierUserActivity for a result
 * under the shared requestCode, which the base class handles in onActivityResult. An optional
 * pickup info view gets the current journey on every base refresh and forwards clicks to
 * ConfigFormatter.showPickupInfo. Estimates are mapped to the classic estimate, or to an empty
 * default one, before the base class merges them.
 */
package com.zalretro.passenger.ui.fragment.ridedetails

import android.os.Bundle
import android.view.View
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.loader.booking.CancelJourneyDetailsLoader
import com.zalretro.passenger.controller.network.booking.GetCancelJourneyDetailsRequest
import com.zalretro.passenger.data.error.ErrorCode
import com.zalretro.passenger.core.event.request.RequestErrorEvent
import com.zalretro.passenger.core.model.journey.ClassicEstimate
import com.zalretro.passenger.core.model.journey.Estimate
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.core.model.match.MatchError
import com.zalretro.passenger.core.model.pool.MatchInfo
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.view.booking.BookingPickupInfoView
import com.zalretro.passenger.util.ConfigFormatter
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class ClassicRideDetailsFragment : RideDetailsFragment(), BookingPickupInfoView.Delegate {

	/**
	 * The notifier screen opens with the returned fee and currency code only when a journey exists
	 * and the fragment still has an activity; otherwise the response is dropped.
	 */
	private val cancelListener = object : GetCancelJourneyDetailsRequest.Listener {
		override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
			val journey = journey
			if (journey != null && activity != null) {
				startActivityForResult(NotifierUserActivity.createIntent(activity, journey, responseData.fee, responseData.currencyCode), requestCode)
			}
		}
	}

	private var pickupInfoView: BookingPickupInfoView? = null

	override fun getLayoutId(): Int {
		return R.layout.fragment_ride_details_classic
	}

	override fun bindViews(savedInstanceState: Bundle?) {
		super.bindViews(savedInstanceState)

		// When there is no active group, ConfigFormatter.format receives a null configuration.
		textCancelWarning.setText(getString(R.string.booking_cancel_text_classic, ConfigFormatter.format(ConfigFormatter.activeGroup?.configuration)))
		viewCancelButton.setOnClickListener { CancelJourneyDetailsLoader(activity, cancelListener).load() }
		// The safe cast leaves pickupInfoView null if the layout lacks a BookingPickupInfoView
		// with this id, and every later use is then skipped.
		pickupInfoView = rootView.findViewById<View>(R.id.view_pickup_info) as? BookingPickupInfoView
		pickupInfoView?.setDelegate(this)
	}

	/**
	 * The base refresh runs first, then the journey, which may be null, is passed to the pickup
	 * info view.
	 */
	override fun refreshJourneyUi() {
		super.refreshJourneyUi()
		pickupInfoView?.setJourney(journey)
	}

	override fun getTitle(): String {
		return getString(R.string.booking_ride_details_title) ?: ""
	}

	override fun onResume() {
		super.onResume()
		AnalyticsTracker.trackScreen(R.string.anl_screen_ride_details)
	}

	override fun onPickupInfoClicked(view: BookingPickupInfoView) {
		ConfigFormatter.showPickupInfo(this)
	}

	/**
	 * Only an event whose errorCode equals the NO_ERROR code triggers a refresh; any other code is
	 * ignored.
	 */
	fun onEvent(event: RequestErrorEvent) {
		if (event.errorCode == ErrorCode.NO_ERROR.code) {
			refreshJourneyUi()
		}
	}

	override fun onRequestFailed(matchInfo: MatchInfo, matchError: MatchError) {
		super.onRequestFailed(matchInfo, matchError)
		// After the base handling of the failed match, the journey is requested again with -1.
		requestJourney(-1)
	}

	/**
	 * A missing classic estimate becomes a default ClassicEstimate, so the base refresh never gets
	 * a null estimate.
	 */
	protected fun toClassicEstimate(estimates: Journey.Estimates): ClassicEstimate {
		return estimates.classicEstimate ?: ClassicEstimate()
	}

	public override fun mapEstimate(estimates: Journey.Estimates): Estimate {
		return toClassicEstimate(estimates)
	}

}
