/*
 * Shows one past journey, passed in as a parcelable argument, with its route on a map above a
 * scrolling details panel. onCreate reads the journey and closes the screen if it is missing.
 * onViewCreated starts JourneyLoader, and journeyListener hands the encoded polyline to drawRoute.
 * drawRoute adds the line, animates the content below the map and fits the camera. Layout helpers
 * keep the content at least as tall as the scroll view. A scroll listener slides the map at half
 * the scroll speed.
 */
package com.zalretro.passenger.ui.fragment.ridehistory

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.transition.AutoTransition
import android.transition.TransitionManager
import com.google.android.gms.maps.GoogleMap
import com.zalretro.common.map.marker.MarkerManager
import com.zalretro.common.util.LayoutWaiter
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.model.entity.PolylineOverlay
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.model.entity.map.MapMarker
import com.zalretro.passenger.model.entity.map.PolylineStyle
import com.zalretro.passenger.model.entity.route.Route
import com.zalretro.passenger.controller.data.rides.JourneyLoader
import com.zalretro.passenger.ui.fragment.BaseMapFragment
import com.zalretro.passenger.ui.view.booking.DriverInfoView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoGroupView
import com.zalretro.passenger.ui.view.rides.RideSummaryView
import com.zalretro.passenger.util.DrawableLoader
import com.zalretro.passenger.util.Messenger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class RideHistoryDetailFragment : BaseMapFragment()
{
	// region fields

	private var journey: Journey? = null
	/**
	 * Holds the line added by drawRoute; stays null until a route arrives.
	 */
	private var routePresenter: PolylineOverlay? = null

	/**
	 * Created in setUpViews, before drawRoute asks it for markers when fitting the camera.
	 */
	private lateinit var markerManager: MarkerManager<MapMarker>

	// Views
	private lateinit var viewContent: View
	private lateinit var scrollView: ScrollView
	private lateinit var yourGroupText: TextView
	private lateinit var driverInfoView: DriverInfoView
	private lateinit var rideSummaryView: RideSummaryView
	private lateinit var group1View: UserNamePhotoGroupView
	private lateinit var group2View: UserNamePhotoGroupView

	// endregion

	// region overrides

	override fun getLayoutResId(): Int
	{
		return R.layout.fragment_ride_history_detail
	}

	override fun getTitle(): String?
	{
		return this.getString(R.string.ride_history_detail_title) ?: ""
	}

	override fun isBackEnabled(): Boolean
	{
		return true
	}

	override fun isToolbarHidden(): Boolean
	{
		return false
	}

	override fun isBottomSheetHidden(): Boolean
	{
		return false
	}

	override fun isMapVisible(): Boolean
	{
		return false
	}

	public override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		val journey = this.arguments.getParcelable<Journey>(KEY_JOURNEY)

		// Without a journey the screen closes, and journey stays null, so onViewCreated starts no
		// load.
		if (journey == null)
		{
			Messenger.reportError()
			this.closeFragment()
		}
		else
		{
			this.journey = journey
		}
	}

	public override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		// The route arrives through journeyListener, which draws it.
		this.journey?.let { JourneyLoader(this.activity, this.journeyListener).load(it) }
	}

	override fun setUpViews(savedInstanceState: Bundle?)
	{
		super.setUpViews(savedInstanceState)

		// The non-null assertions throw if the layout lacks any of these ids.
		this.rideSummaryView = this.rootView.findViewById<RideSummaryView>(R.id.item_ride_summary)!!
		this.scrollView = this.rootView.findViewById<ScrollView>(R.id.scroll_view)!!
		this.viewContent = this.rootView.findViewById<View>(R.id.view_content)!!
		this.yourGroupText = this.findView<TextView>(R.id.text_your_group)!!
		this.group1View = this.rootView.findViewById<UserNamePhotoGroupView>(R.id.item_group_1)!!
		this.group2View = this.rootView.findViewById<UserNamePhotoGroupView>(R.id.item_group_2)!!
		this.driverInfoView = this.rootView.findViewById<DriverInfoView>(R.id.driver_info_view)!!

		this.setupClickListeners()

		this.markerManager = MarkerManager(this.mapView)

		this.scrollView.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener)

		this.mapView.clear()

		// The screen starts with the content not anchored below the map and without animation;
		// drawRoute later moves it below.
		this.layoutBelowMap(false, false)
	}

	private fun setupClickListeners()
	{
		this.rootView.findViewById<View>(R.id.button_receipt)?.setOnClickListener {
			this.startActivity(
					this.createIntent(this.activity, null, null)
			)
		}

		this.rootView.findViewById<View>(R.id.button_report_issue)?.setOnClickListener { }
	}


	override fun updateViews()
	{
		super.updateViews()
	}

	override fun onResume()
	{
		super.onResume()

		AnalyticsTracker.trackScreen(R.string.anl_screen_history_detail)
	}

	// endregion

	// region utility

	private fun drawRoute(encodedPolyline: String)
	{
		// The steps run in this order: refresh the views, add the line, move the content below the
		// map, then fit the camera to the new line and the current markers.
		this.updateViews()

		this.routePresenter = this.mapView.addPolyline(encodedPolyline, DrawableLoader.polylineColor, PolylineStyle.NORMAL)

		this.layoutBelowMap(true, true)

		// Copied to a local val so the smart cast holds, since the property is a mutable var.
		val routePresenter = this.routePresenter

		if (routePresenter != null)
		{
			this.fitCameraToRoute(routePresenter.polyline, this.markerManager.markers(), false)
		}
	}

	private fun layoutBelowMap(belowMap: Boolean, animate: Boolean)
	{
		if (animate)
		{
			// The transition must begin before the layout params change, so that the move is
			// animated.
			TransitionManager.beginDelayedTransition(this.rootView as ViewGroup, AutoTransition())
		}

		val map = this.mapView
		// An anchor of 0 clears the BELOW rule, so the content sits at the top whenever belowMap
		// is false or there is no map.
		val mapId = if (!belowMap || map == null) 0 else R.id.map_view

		val params = this.viewContent.getLayoutParams() as RelativeLayout.LayoutParams
		params.addRule(RelativeLayout.BELOW, mapId)

		this.viewContent.setLayoutParams(params)

		// Runs after the next layout pass, because measured heights are stale until the new rule
		// has been applied.
		LayoutWaiter.runAfterLayout(this.scrollView) { this.fitContentToScroll() }
	}

	private fun fitContentToScroll()
	{
		// A width of 0 means the scroll view is not laid out yet, so the check is retried after
		// the next layout.
		if (this.scrollView.getWidth() == 0)
		{
			LayoutWaiter.runAfterLayout(this.scrollView) { this.fitContentToScroll() }
		}
		else
		{
			val scrollHeight = this.scrollView.getHeight()

			// The content is only ever stretched, never shrunk. For example, with a scroll height
			// of 800 and content measuring 500, the content height becomes 800, so the page fills
			// the scroll area.
			if (this.viewContent.getMeasuredHeight() < scrollHeight)
			{
				val params = this.viewContent.getLayoutParams()
				params.height = scrollHeight

				this.viewContent.setLayoutParams(params)
			}
		}
	}

	// endregion

	// region listeners

	override fun onPanelChanged(expanded: Boolean)
	{
		super.onPanelChanged(expanded)

		// Panel and size changes alter the scroll view's height, so the content is fitted again.
		this.fitContentToScroll()
	}

	override fun onSizeChanged()
	{
		super.onSizeChanged()

		this.fitContentToScroll()
	}

	override fun onMapReady(map: GoogleMap, onMapReadyRunnable: Runnable?)
	{
		val verticalPadding = ViewUtils.getDimensionPixelSize(R.dimen.spacing_small)
		val horizontalPadding = ViewUtils.getDimensionPixelSize(R.dimen.spacing_smedium)

		// Padding is applied before the base class handles the ready map, so later camera fits
		// keep the route inside this inset.
		map.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

		super.onMapReady(map, onMapReadyRunnable)
	}

	private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
		// The translation is half the scroll offset, using integer division and clamped to between
		// 0 and the map height. For example, with a map height of 400, scrollY 300 gives 150, and
		// scrollY 1000 gives 500, clamped to 400.
		val translation = Math.max(0, Math.min(this@RideHistoryDetailFragment.mapView.getHeight(), Math.abs(this@RideHistoryDetailFragment.scrollView.getScrollY() / 2)))

		this@RideHistoryDetailFragment.mapView.setTranslationY(translation.toFloat())
	}

	private val journeyListener = object : JourneyLoader.JourneyLoaderListener()
	{
		override fun onPolylineReceived(journey: Journey?, encodedPolyline: String?)
		{
			// A null polyline draws nothing and leaves the content at the top; a closed screen
			// draws nothing.
			if (encodedPolyline != null && this@RideHistoryDetailFragment.isViewBound())
			{
				this@RideHistoryDetailFragment.drawRoute(encodedPolyline)
			}
		}
	}

	// endregion

	companion object Factory
	{
		// region constants

		private val KEY_JOURNEY = "KEY_JOURNEY"

		// endregion

		fun newInstance(journey: Journey): RideHistoryDetailFragment
		{
			val fragment = RideHistoryDetailFragment()

			val arguments = Bundle()
			// Stored under the same key that onCreate reads back.
			arguments.putParcelable(KEY_JOURNEY, journey)

			fragment.arguments = arguments

			return fragment
		}
	}
}
