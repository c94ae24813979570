package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView

/**
 * The app's map view: prepared once, and cleared through the map it hands over.
 */
class SplytCustomMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : MapView(context, attrs, defStyle) {

    private var prepared = false
    private var googleMap: GoogleMap? = null

    /** Creates and resumes the map once, and requests it. */
    fun prepare() {
        if (prepared) return
        prepared = true
        onCreate(null)
        onResume()
        getMapAsync { googleMap = it }
    }

    fun clear() {
        googleMap?.clear()
    }
}
