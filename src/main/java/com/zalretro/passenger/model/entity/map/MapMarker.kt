/*
 * A map marker value: a position plus one of two types, pickup-on-board or drop-off.
 */
package com.zalretro.passenger.model.entity.map

import com.google.android.gms.maps.model.LatLng

/**
 * A marker to show on the map; its type picks the icon.
 */
class MapMarker(val type: MarkerType, val position: LatLng) {

    enum class MarkerType { ADDRESS_PICKUP_ON_BOARD, ADDRESS_DROPOFF }
}
