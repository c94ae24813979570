package com.zalretro.passenger.ui.fragment

import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.view.SplytCustomMapView

/**
 * A screen with a map in `R.id.map_view`: it prepares the map, forwards the lifecycle to it and
 * keeps the GoogleMap once it is ready.
 */
abstract class BaseMapFragment : BaseFragment() {

    protected var map: GoogleMap? = null

    val mapView: SplytCustomMapView
        get() = rootView.findViewById<SplytCustomMapView>(R.id.map_view)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView.prepare()
        mapView.getMapAsync { onMapReady(it, null) }
    }

    open fun onMapReady(map: GoogleMap, callback: Runnable?) {
        this.map = map
        callback?.run()
    }

    override fun onResume() {
        super.onResume()
        view?.let { mapView.onResume() }
    }

    override fun onPause() {
        view?.let { mapView.onPause() }
        super.onPause()
    }

    override fun onDestroyView() {
        mapView.onDestroy()
        map = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.let { mapView.onLowMemory() }
    }
}
