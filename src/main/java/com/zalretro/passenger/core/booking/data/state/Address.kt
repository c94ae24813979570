package com.zalretro.passenger.core.booking.data.state

import com.google.android.gms.maps.model.LatLng

/**
 * A named place.
 */
class Address(val name: String? = null, val location: LatLng? = null)
