/*
 * Adds a map to the BaseFragment lifecycle. After the base hooks run, the map view is prepared and
 * the GoogleMap is fetched asynchronously into map, which stays null until then and again after
 * onDestroyView. The map view receives resume, pause, low-memory and destroy calls from the
 * fragment, and size and visibility changes become overridable hooks.
 */
package com.zalretro.passenger.ui.fragment

import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.zalretro.passenger.R
import com.zalretro.passenger.model.entity.map.MapMarker
import com.zalretro.passenger.ui.view.SplytCustomMapView

/**
 * A screen with a map in `R.id.map_view`: it prepares the map, forwards the lifecycle to it and
 * keeps the GoogleMap once it is ready.
 */
abstract class BaseMapFragment : BaseFragment() {

    /**
     * Check for null before use; it is set in onMapReady.
     */
    protected var map: GoogleMap? = null

    /**
     * Looked up on each access; throws when the view is gone or the layout has no R.id.map_view.
     */
    val mapView: SplytCustomMapView
        get() = rootView.findViewById<SplytCustomMapView>(R.id.map_view)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first, so all BaseFragment hooks have finished before the map is prepared.
        super.onViewCreated(view, savedInstanceState)
        mapView.prepare()
        mapView.getMapAsync { onMapReady(it, null) }
        // Fires only when the width or height changes. A view moved from left 0, right 100 to left
        // 10, right 110 keeps a width of 100 and calls nothing.
        view.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                onLayoutChanged()
                onSizeChanged()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Both hooks get the same flag: shown means visible and expanded.
        onVisibilityChanged(!hidden)
        onPanelChanged(!hidden)
    }

    open fun onVisibilityChanged(visible: Boolean) {}

    open fun onPanelChanged(expanded: Boolean) {}

    open fun onLayoutChanged() {}

    open fun onSizeChanged() {}

    /** The toolbar title. */
    open val titleText: String?
        get() = null

    override fun getTitle(): String? = titleText

    open val showsToolbar: Boolean
        get() = false

    open fun isToolbarHidden(): Boolean = false

    /**
     * True unless the toolbar is hidden, and always true when showsToolbar is set.
     */
    override fun hasToolbar(): Boolean = showsToolbar || !isToolbarHidden()

    open fun isBottomSheetHidden(): Boolean = false

    open fun isMapVisible(): Boolean = true

    open val hasSwipeRefresh: Boolean
        get() = false

    open val hasFab: Boolean
        get() = false

    /**
     * Moves the camera to the bounds of the route's points and the markers; with neither it stays.
     */
    fun fitCameraToRoute(polyline: Polyline?, markers: Collection<MapMarker>, animate: Boolean) {
        // Does nothing before the map is ready.
        val map = this.map ?: return
        val points = polyline?.points.orEmpty() + markers.map { it.position }
        if (points.isEmpty()) return
        val bounds = LatLngBounds.Builder().apply { points.forEach { include(it) } }.build()
        // With zero padding the outermost points sit on the map's edges.
        val update = CameraUpdateFactory.newLatLngBounds(bounds, 0)
        if (animate) map.animateCamera(update) else map.moveCamera(update)
    }

    open fun onMapReady(map: GoogleMap, callback: Runnable?) {
        // Stored before the callback runs, so the callback can use map.
        this.map = map
        callback?.run()
    }

    override fun onResume() {
        super.onResume()
        // Guarded because mapView goes through rootView, which throws without a view.
        view?.let { mapView.onResume() }
    }

    override fun onPause() {
        view?.let { mapView.onPause() }
        super.onPause()
    }

    override fun onDestroyView() {
        // Runs before super, while the view still exists; map is dropped so nothing draws on a
        // destroyed map.
        mapView.onDestroy()
        map = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.let { mapView.onLowMemory() }
    }
}
