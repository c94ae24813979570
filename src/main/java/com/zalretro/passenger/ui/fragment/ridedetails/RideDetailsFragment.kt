/*
 * Abstract base screen for an ongoing ride's details; create picks the classic or pool subclass
 * from AppConfig.journeyType. bindViews resolves the views and attaches the scroll animation
 * handler, and refreshJourneyUi pushes the current journey into them, so bindViews must run before
 * any refresh touches the lateinit fields. onStart refreshes and starts a polling timer, and
 * onStop stops it; each successful poll refreshes the UI while the journey is active. Subclasses
 * supply the layout and the mapEstimate conversion used during refresh.
 */
package com.zalretro.passenger.ui.fragment.ridedetails

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.TimerUtils
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.animatable.AnimatableFrameLayout
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.adapter.ActivityCallbackAdapter
import com.zalretro.common.view.adapter.FragmentCallbackAdapter
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.callback.JourneyCallback
import com.zalretro.passenger.controller.loader.booking.JourneyProgressLoader
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.core.model.JourneyResponse
import com.zalretro.passenger.core.model.JourneyType
import com.zalretro.passenger.core.model.config.ConfigPaymentType
import com.zalretro.passenger.core.model.journey.Estimate
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.core.settings.AppConfig
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.booking.ridedetails.PoolRideDetailsFragment
import com.zalretro.passenger.ui.view.booking.BookingEstimatesView
import com.zalretro.passenger.ui.view.booking.DriverStatsView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoGroupView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoView
import com.zalretro.passenger.ui.view.payment.PaymentMethodView
import com.zalretro.passenger.util.EstimateMerger
import com.zalretro.common.util.ViewUtils.ToolbarStyler
import com.zalretro.passenger.util.shared.animatable.ScrollViewPaddingAnimHandler

abstract class RideDetailsFragment : BaseFragment(), JourneyCallback {

	companion object {
		private var baseRequestCode = 487
		/**
		 * A read-only view of baseRequestCode shared by every instance; subclasses pass it to
		 * startActivityForResult and onActivityResult compares against it.
		 */
		@JvmStatic protected val requestCode: Int
			get() = baseRequestCode

		fun create(): RideDetailsFragment {
			// SPLYT journeys get the pool screen; every other journey type gets the classic one.
			return when (AppConfig.journeyType) {
				JourneyType.SPLYT -> PoolRideDetailsFragment()
				else -> ClassicRideDetailsFragment()
			}
		}
	}

	protected lateinit var userNamePhotoGroupViewPassenger: UserNamePhotoGroupView

	protected lateinit var userNamePhotoViewDriver: UserNamePhotoView

	protected lateinit var viewDriverUserStats: DriverStatsView

	protected lateinit var bookingEstimatesView: BookingEstimatesView

	protected lateinit var viewPaymentMethod: PaymentMethodView

	protected lateinit var viewCancel: View

	protected lateinit var viewCancelButton: View

	protected lateinit var textCancelWarning: TextView

	private var toolbar: SplytToolbar? = null

	private lateinit var viewContainer: AnimatableFrameLayout

	/**
	 * Zero means no timer task is running, and the start and stop methods keep that true.
	 */
	private var pollingTaskId: Int = 0

	/**
	 * Built on first use without synchronization and reads rootView, so it must not be touched
	 * before the view exists; the non-null assertion throws if the layout lacks scroll_view.
	 * Pull-to-refresh requests the journey with 0.
	 */
	private val scrollAnimHandler: ScrollViewPaddingAnimHandler by lazy(LazyThreadSafetyMode.NONE) {
		ScrollViewPaddingAnimHandler(activity,
			rootView.findViewById<NestedScrollView>(R.id.scroll_view)!!,
			object : ScrollViewPaddingAnimHandler.Callbacks {
				override fun getAnimatable(): AnimatableFrameLayout {
					return viewContainer
				}

				override fun isEnabled(): Boolean {
					return true
				}

				override fun onRefresh() {
					requestJourney(0)
				}

				override fun onShow() {

				}

				override fun getOffset(): Float {
					return scrollOffset
				}
			})
	}

	override fun isBottomSheet(): Boolean {
		return false
	}

	private val journeyProgressListener = object : GetJourneyProgressRequest.Listener {
		override fun onSuccess(response: JourneyResponse) {
			// Poll results are ignored once the journey is no longer active; onFailure returns
			// true for every network error.
			if (isJourneyActive) {
				refreshJourneyUi()
			}
		}

		override fun onFailure(e: NetworkException): Boolean {
			return true
		}
	}

	// periodically reloads the journey progress while the fragment is started
	protected fun startJourneyPolling() {
		// The guard stops a second timer from being created if polling is started again before it
		// is stopped.
		if (pollingTaskId == 0) {
			pollingTaskId = TimerUtils.start(8000L, 50L, {
				val activity = activity
				if (activity != null) {
					// Skips the load when the fragment is detached at tick time.
					JourneyProgressLoader(activity, journeyProgressListener).load(false)
				}
			})
		}
	}

	private fun stopJourneyPolling() {
		TimerUtils.stop(pollingTaskId)
		// Resetting to zero lets the next start create a fresh task.
		pollingTaskId = 0
	}

	override fun hasToolbar(): Boolean {
		return true
	}

	override fun shouldShowTitle(): Boolean {
		return true
	}

	override fun bindViews(savedInstanceState: Bundle?) {
		super.bindViews(savedInstanceState)

		toolbar = rootView.findViewById<View>(R.id.view_toolbar) as? SplytToolbar
		// Each non-null assertion throws if the subclass layout lacks that id; only the toolbar is
		// optional.
		viewContainer = rootView.findViewById<AnimatableFrameLayout>(R.id.view_container)!!
		userNamePhotoGroupViewPassenger = rootView.findViewById<UserNamePhotoGroupView>(R.id.item_group_1)!!
		userNamePhotoViewDriver = rootView.findViewById<UserNamePhotoView>(R.id.view_driver_namephoto)!!
		viewDriverUserStats = rootView.findViewById<DriverStatsView>(R.id.view_user_stats)!!
		bookingEstimatesView = rootView.findViewById<BookingEstimatesView>(R.id.view_booking_estimates)!!
		viewPaymentMethod = PaymentMethodView(rootView.findViewById<View>(R.id.payment_frame)!!).bind()
		viewCancel = rootView.findViewById<View>(R.id.view_cancel)!!
		viewCancelButton = rootView.findViewById<View>(R.id.button_cancel)!!
		textCancelWarning = findTextView(R.id.text_cancel_warning)!!

		activityCallback = ActivityCallbackAdapter(FragmentCallbackAdapter(this))
		// Attaching the handler here forces the lazy creation, after rootView is available.
		viewContainer.setAnimationHandler(scrollAnimHandler)
	}

	override fun getCancelIcon(): Int {
		return R.drawable.icon_cancel_white_42
	}

	override fun showsBackButton(): Boolean {
		return true
	}

	override fun refreshJourneyUi() {
		super.refreshJourneyUi()

		val toolbar = toolbar
		if (toolbar != null) {
			ToolbarStyler.style(toolbar)
		}

		val journey = journey
		// Cancel is shown only while the active group is WAITING and the driver has not arrived; a
		// null journey hides it.
		ViewUtils.setVisible(viewCancel, journey?.activeGroupJourneyState == JourneyPassengerGroup.State.WAITING && !journey.hasDriverArrived())
		if (journey != null) {
			val group = journey.activeJourneyPassengerGroup
			userNamePhotoGroupViewPassenger.setPassengerGroup(group)
			userNamePhotoViewDriver.setUser(journey.driver)
			viewDriverUserStats.setUser(journey.driver)
			// An on-board card or cash type in the group configuration wins; otherwise the
			// passenger's stored method is looked up by the active passenger's paymentId.
			viewPaymentMethod.setPaymentMethod(when (group?.configuration?.paymentType) {
				ConfigPaymentType.ON_BOARD_CARD -> PaymentMethod(PaymentMethod.PaymentType.ON_BOARD_CARD)
				ConfigPaymentType.ON_BOARD_CASH -> PaymentMethod(PaymentMethod.PaymentType.ON_BOARD_CASH)
				else -> passenger?.getPaymentMethodByID(journey.activeJourneyPassenger?.paymentId)
			})
			// Without an active group with estimates, no estimate is set and the pickup ETA is
			// hidden.
			group?.estimates?.let { bookingEstimatesView.setEstimate(EstimateMerger.merge(mapEstimate(it), config)) }
			// The ETA is hidden unless a group exists and is waiting for the driver; a null group
			// hides it.
			bookingEstimatesView.setHidePickupEta(group?.isWaitingForDriver != true)
		}
	}

	override fun onStart() {
		super.onStart()

		// The first refresh waits for config to be loaded, but polling starts either way.
		if (config != null) {
			refreshJourneyUi()
		}

		startJourneyPolling()
	}

	override fun onStop() {
		super.onStop()

		stopJourneyPolling()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// handles the result of the cancel notice started with requestCode
		if (requestCode == RideDetailsFragment.requestCode) {
			// Only result code 525 triggers a journey request with 537; any other result is
			// ignored.
			if (resultCode == 525) {
				requestJourney(537)
			}
		}
	}

	override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
		return scrollAnimHandler.createAnimator(enter, nextAnim)
	}

	open fun onEvent(event: JourneyUpdatedEvent) {
		// A null journey or one whose active group is not in journey state only refreshes the UI;
		// otherwise the journey is fetched again with 0.
		if (event.journey?.isActiveGroupInJourneyState() ?: false) {
			requestJourney(0)
		} else {
			refreshJourneyUi()
		}
	}

	override fun resetScrollAnimation() {
		scrollAnimHandler.reset()
	}

	/**
	 * Called during refresh for every group that has estimates; the result is merged with config
	 * by EstimateMerger.
	 */
	protected abstract fun mapEstimate(estimates: Journey.Estimates): Estimate
}
