/*
 * Shows one past ride: a map with its pickup and dropoff markers and route, above a scrolling
 * panel with the ride summary, passenger groups and driver. The journey comes from the fragment
 * arguments in onCreate. Unless the active group is canceled, onViewCreated then starts a
 * JourneyLoader. Its polyline callback stores the route and reruns updateContent, and for a group
 * that is not cancelled it animates the panel below the map and fits the camera. updateContent
 * runs again on each polyline, so markers and the route overlay are each added only once.
 * Scrolling moves the map down at half the scroll speed, and the panel is stretched to at least
 * the scroll view's height after layouts.
 */
package com.zalretro.passenger.ui.fragment.ridehistory

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.zalretro.common.map.marker.MarkerManager
import com.zalretro.common.util.LayoutWaiter
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.data.rides.JourneyLoader
import com.zalretro.passenger.controller.action.support.ZendeskSupportController
import com.zalretro.passenger.model.entity.PolylineOverlay
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.model.entity.journey.Journey2
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup.PassengerGroupState
import com.zalretro.passenger.model.entity.map.MapMarker
import com.zalretro.passenger.model.entity.map.PolylineStyle
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.BaseMapFragment
import com.zalretro.passenger.ui.view.booking.DriverInfoView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoGroupView
import com.zalretro.passenger.ui.view.rides.RideSummaryView
import com.zalretro.passenger.util.DrawableLoader
import com.zalretro.passenger.util.Messenger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.zendesk.JourneyFeedbackConfig
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import com.zendesk.sdk.model.CustomField
import com.zendesk.sdk.network.impl.ZendeskConfig
import kotlin.math.abs
import kotlin.math.min

/**
 * ride history detail screen
 *
 * shows info about a previous ride.
 **/
internal class RideHistoryDetailFragment2 : BaseMapFragment() {
    /**
     * Set in onCreate only when the arguments hold a journey; onViewCreated and updateContent
     * check isInitialized before using it, so a closing screen does not throw there.
     */
    private lateinit var journey: Journey2

    private lateinit var markerManager: MarkerManager<MapMarker>
    /**
     * Stays null until a polyline exists and is never replaced once set; onPolylineUpdated fits
     * the camera to it.
     */
    private var routeOverlay: PolylineOverlay? = null

    /**
     * the content view. it is moved below the [map view][R.id.map_view] once a route is shown.
     */
    private lateinit var viewContent: View
    /** scrollview that gets scrolled `:^)` */
    private lateinit var scrollView: ScrollView
    private lateinit var textYourGroup: TextView
    private lateinit var viewRideSummary: RideSummaryView
    private lateinit var userNamePhotoGroupView: UserNamePhotoGroupView
    private lateinit var userNamePhotoGroupViewOther: UserNamePhotoGroupView
    private lateinit var driverInfoView: DriverInfoView

    /**
     * Parallax: the map moves down by half the scroll offset, capped at the map's height and never
     * negative; e.g. with map height 400, scrollY 300 gives 150 and scrollY 1000 gives 500, capped
     * to 400.
     */
    private val scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        val translation = min(mapView.height, abs(scrollView.scrollY / 2)).coerceAtLeast(0)
        mapView.translationY = translation.toFloat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // newInstance writes the journey under this same key and may store null, which leads to
        // the error branch.
        val journey = this.arguments.getParcelable<Journey2>("KEY_JOURNEY")
        if (journey == null) {
            Messenger.reportError()
            closeFragment()
        } else {
            this.journey = journey
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A screen closing for a missing journey loads nothing.
        if (!::journey.isInitialized) return

        val group = journey.activeJourneyPassengerGroup
        // A null group also passes this check, so only an explicitly canceled group skips loading
        // the route.
        if (group?.state != PassengerGroupState.CANCELED) {
            val listener = object : JourneyLoader.JourneyLoaderListener() {
                override fun onPolylineReceived(journey: Journey?, polylineString: String?) {
                    // Only a non-null polyline is applied, and only while the screen's view is there.
                    if (isViewBound()) polylineString?.let(::onPolylineUpdated)
                }
            }
            // The loader is local, and results come back only through the listener, which hands a
            // polyline to onPolylineUpdated.
            val loader = JourneyLoader(activity, listener)
            loader.load(journey)
        }
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        // Each lookup is asserted non-null, so a layout missing any of these ids throws here.
        viewRideSummary = rootView.findViewById<RideSummaryView>(R.id.item_ride_summary)!!
        scrollView = rootView.findViewById<ScrollView>(R.id.scroll_view)!!
        viewContent = rootView.findViewById<View>(R.id.view_content)!!
        textYourGroup = findView<TextView>(R.id.text_your_group)!!
        userNamePhotoGroupView = rootView.findViewById<UserNamePhotoGroupView>(R.id.item_group_1)!!
        userNamePhotoGroupViewOther = rootView.findViewById<UserNamePhotoGroupView>(R.id.item_group_2)!!
        driverInfoView = rootView.findViewById<DriverInfoView>(R.id.driver_info_view)!!

        setupClickListeners()

        // Created here so it exists before updateContent, which reads its marker list to decide
        // whether markers still need adding.
        markerManager = MarkerManager(mapView)

        with(scrollView) {
            viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
        }

        mapView.prepare()

        // initially, content is not placed below the map (overlapping).
        this.setContentBelowMap(false, false)
    }

    private fun setupClickListeners() {
        // The receipt and report buttons are optional in the layout; the ?. calls skip a missing
        // button.
        rootView.findViewById<View>(R.id.button_receipt)?.setOnClickListener {
            startActivity(createIntent(activity, null, null))
        }
        rootView.findViewById<View>(R.id.button_report_issue)?.setOnClickListener {
            openSupport()
        }
    }

    override fun updateContent() {
        super.updateContent()

        // Returns early before views are bound or after the fragment loses its activity, because
        // the polyline callback can arrive at either time, and on a screen closing for a missing
        // journey.
        if (!this.isViewBound() || activity == null || !::journey.isInitialized) return

        val group = this.journey.activeJourneyPassengerGroup
        val otherGroup = this.journey.otherJourneyPassengerGroup

        viewRideSummary.setJourney(journey)

        userNamePhotoGroupView.setPassengerGroup(group)

        // The second group view is shown only for non-classic journeys, but it is bound to
        // otherGroup either way.
        ViewUtils.setVisible(userNamePhotoGroupViewOther, !journey.isClassic)
        userNamePhotoGroupViewOther.setPassengerGroup(otherGroup)

        driverInfoView.setDriver(journey.driver)

        // The markers are added once; later updates, such as the polyline's, keep them.
        if (group != null && markerManager.markers().isEmpty()) {
            // Each marker is added only when its location exists, and the converted LatLng is
            // asserted non-null.
            if (group.hasPickup()) {
                markerManager.addMarker(MapMarker(
                MapMarker.MarkerType.ADDRESS_PICKUP_ON_BOARD,
                ViewUtils.toLatLng(group.pickup)!!
                ))
            }
            if (group.hasDropoff()) {
                markerManager.addMarker(MapMarker(
                    MapMarker.MarkerType.ADDRESS_DROPOFF,
                    ViewUtils.toLatLng(group.dropoff)!!
                ))
            }
        }

        // The route is drawn at most once and not for a cancelled active group; an empty string is
        // used if polyline is null despite hasPolyline.
        if (routeOverlay == null && journey.hasPolyline() && !this.isActiveGroupCancelled) {
            routeOverlay = mapView.addPolyline(
                journey.polyline?:"",
                DrawableLoader.polylineColor,
                PolylineStyle.NORMAL
            )
        }
    }

    override fun getLayoutResId(): Int
        = R.layout.fragment_ride_history_detail

    override val titleText: String
        get() = getString(R.string.ride_history_detail_title)?:""

    override val showsToolbar: Boolean
        get() = true

    override val hasSwipeRefresh: Boolean
        get() = false

    override val hasFab: Boolean
        get() = false

    override fun hasOptionsMenu(): Boolean
        = false

    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen(R.string.anl_screen_history_detail)
    }

    private fun onPolylineUpdated(polylineString: String) {
        // Stored on the journey first, because updateContent draws the route from
        // journey.polyline, and the overlay it creates is what the camera is fitted to below.
        journey.polyline = polylineString

        updateContent()

        if (!isActiveGroupCancelled) {
            // The animated move slides the panel under the route; a cancelled group keeps the
            // overlapping layout set in bindViews.
            setContentBelowMap(true, true)

            routeOverlay?.let {
                // Runs only when updateContent created an overlay, framing the route together with
                // the pickup and dropoff markers.
                this.fitCameraToRoute(it.polyline, markerManager.markers(), false)
            }
        }
    }

    private val isActiveGroupCancelled: Boolean
        get() = journey.activeJourneyPassengerGroup?.isCancelledState ?: false

    /**
     * moves the content up- or below maps image
     */
    private fun setContentBelowMap(belowMap: Boolean, animate: Boolean) {
        // The delayed transition must begin before the layout params change so that the move is
        // animated.
        if (animate) {
            android.transition.TransitionManager.beginDelayedTransition(rootView as ViewGroup, android.transition.AutoTransition())
        }

        this.refreshLayout()

        // RelativeLayout treats 0 as no anchor, so false clears the BELOW rule and the content
        // overlaps the map again.
        val anchorViewId = if (belowMap) R.id.map_view else 0

        // move content below map
        val params = viewContent.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.BELOW, anchorViewId)
        viewContent.layoutParams = params

        // stretch the content to the scroll view's height once it is laid out
        LayoutWaiter.runAfterLayout(scrollView) { ensureScrollFillsHeight() }
    }

    /** sets [viewContent] height to [scrollView] height if the content is smaller */
    private fun ensureScrollFillsHeight() {
        //wait on scrollView layout done
        if (scrollView.width == 0) {
            // A width of 0 means the scroll view is not laid out yet, so the check reschedules
            // itself after the next layout.
            LayoutWaiter.runAfterLayout(scrollView) { ensureScrollFillsHeight() }
        } else {
            val scrollHeight = scrollView.height
            val contentHeight = viewContent.measuredHeight
            // This only grows the content; e.g. scroll height 1200 and content 900 sets the height
            // to 1200, while content of 1500 is left as it is.
            if (contentHeight < scrollHeight) {
                val params = viewContent.layoutParams
                params.height = scrollHeight
                viewContent.layoutParams = params
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Rechecked because a visibility change can alter the scroll view's size.
        ensureScrollFillsHeight()
    }

    override fun onLayoutChanged() {
        super.onLayoutChanged()
        // Rechecked because a layout change can alter the scroll view's or content's size.
        ensureScrollFillsHeight()
    }

    private fun openSupport() {
        // On success it attaches this journey to the Zendesk contact form and to the journey id
        // custom field, then opens ContactZendeskActivity; on error it shows a message and closes
        // the screen.
        val callback = object : com.zendesk.service.ZendeskCallback<String>() {
            override fun onSuccess(result: String) {
                ZendeskConfig.INSTANCE.setContactConfiguration(JourneyFeedbackConfig(this@RideHistoryDetailFragment2.journey))
                ZendeskConfig.INSTANCE.setCustomFields(listOf(
                    CustomField(
                        resources.getInteger(
                        R.integer.zendesk_property_journey_id
                    ).toLong(),
                        this@RideHistoryDetailFragment2.journey.id
                    )
                ))

                val intent = Intent(activity, ContactZendeskActivity::class.java)
                startActivity(intent)
            }

            override fun onError(errorResponse: com.zendesk.service.ErrorResponse) {
                Messenger.show(R.string.dialog_support_init_failed)

                closeFragment()
            }
        }

        // The controller gets the current user and the callback above, which reports the outcome.
        val helper = ZendeskSupportController(activity, callback)
        helper.setUser(BaseFragment.user)
    }

    override fun onMapReady(map: GoogleMap, callback: Runnable?) {
        val smallPadding = ViewUtils.getDimensionPixelSize(R.dimen.spacing_small)
        val outerPadding = ViewUtils.getDimensionPixelSize(R.dimen.spacing_smedium)
        // Padding is applied before the superclass handles the ready map and the callback.
        map.setPadding(outerPadding, smallPadding, outerPadding, smallPadding)

        super.onMapReady(map, callback)
    }


    companion object Factory {
        fun newInstance(journey: Journey2?): RideHistoryDetailFragment2 {
            val frag = RideHistoryDetailFragment2()
            val args = Bundle()
            // A null journey is stored as it is, and onCreate then reports the error and closes
            // the fragment.
            args.putParcelable("KEY_JOURNEY", journey)
            frag.arguments = args
            return frag
        }
    }
}
