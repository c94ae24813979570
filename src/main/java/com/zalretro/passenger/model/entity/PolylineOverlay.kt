package com.zalretro.passenger.model.entity

import com.google.android.gms.maps.model.Polyline

/**
 * A route drawn on the map.
 */
class PolylineOverlay(val polyline: Polyline)
