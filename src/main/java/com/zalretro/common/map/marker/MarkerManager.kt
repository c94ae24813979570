/*
 * Keeps every added item in the list, but draws only MapMarker instances, and only when the view
 * is a MapView. Drawing waits for getMapAsync, so a marker appears once the map is ready.
 * markers() returns a snapshot copy, so callers cannot change the internal list.
 */
package com.zalretro.common.map.marker

import android.view.View
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.MarkerOptions
import com.zalretro.passenger.model.entity.map.MapMarker

/**
 * Keeps a screen's markers in the order they were added and shows each on the map view.
 */
class MarkerManager<T>(private val mapView: View?) {

    private val markers = mutableListOf<T>()

    fun addMarker(marker: T) {
        markers.add(marker)
        val mapMarker = marker as? MapMarker ?: return
        (mapView as? MapView)?.getMapAsync {
            it.addMarker(MarkerOptions().position(mapMarker.position).title(mapMarker.type.name))
        }
    }

    fun markers(): List<T> = markers.toList()
}
