/*
 * A MapView that runs its own creation once in prepare and keeps the map it gets back for clear
 * and addPolyline. Until the map arrives, clear does nothing and addPolyline returns null. Routes
 * come in encoded and are decoded into points here before they are drawn.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.zalretro.passenger.model.entity.PolylineOverlay
import com.zalretro.passenger.model.entity.map.PolylineStyle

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
        // Created with no saved state and resumed at once, rather than following a host's
        // lifecycle.
        onCreate(null)
        onResume()
        // The map arrives later; calls made before then see null.
        getMapAsync { googleMap = it }
    }

    fun clear() {
        googleMap?.clear()
    }

    /**
     * Draws an encoded route in [color]; null while the map is not ready or the route is empty.
     */
    fun addPolyline(encoded: String, color: Int, style: PolylineStyle): PolylineOverlay? {
        val map = googleMap ?: return null
        // An empty route draws nothing and returns null.
        if (encoded.isEmpty()) return null
        val options = PolylineOptions().addAll(decode(encoded)).color(color)
        // Only NORMAL gets a set width of 10 pixels; other styles keep the library's default
        // width.
        if (style == PolylineStyle.NORMAL) options.width(10f)
        return PolylineOverlay(map.addPolyline(options))
    }

    /** The standard encoded-polyline format: zig-zag varints of 1e-5 degree steps, in chunks of 5 bits. */
    private fun decode(encoded: String): List<LatLng> {
        val points = mutableListOf<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        fun next(): Int {
            var result = 0
            var shift = 0
            var b: Int
            do {
                // A character minus 63 leaves six bits: the low five are data, and 0x20 means
                // another chunk follows. '?' (63) gives 0, a final zero chunk.
                b = encoded[index++].code - 63
                // Chunks arrive lowest first, each one shifted five bits further left.
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            // Undoes the zig-zag, so odd results are negative: 3 gives -2 and 4 gives 2.
            return if (result and 1 != 0) (result shr 1).inv() else result shr 1
        }
        // A string cut off mid-value makes next read past the end and throw.
        while (index < encoded.length) {
            // Each pair is a delta from the previous point, added to running totals, latitude
            // first.
            lat += next()
            lng += next()
            // Divided by 1e5 into degrees: 3850000 gives 38.5.
            points.add(LatLng(lat / 1e5, lng / 1e5))
        }
        return points
    }
}
