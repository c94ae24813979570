/*
 * Draws the booking map from two sources: the active journey group's pickup and drop-off when
 * there is a journey, otherwise the BookingState being prepared. refreshMap rebuilds everything
 * from scratch. It runs when the map becomes ready, when location permission is granted, and on
 * each PillUpdated event, which BaseFragment subscribes through its onEvent check. The device
 * position, read only with location permission, can fill an empty pickup and, while the controller
 * is GPS-aligned, decides the camera.
 */
package com.zalretro.passenger.ui.fragment

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.LocationManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.zalretro.common.permission.PermissionType
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.screen.booking.BaseBookingController
import com.zalretro.passenger.core.booking.data.state.Address
import com.zalretro.passenger.core.booking.data.state.BookingState
import com.zalretro.passenger.core.event.BookingEvents
import com.zalretro.passenger.ui.view.booking.RideOptionsView

/**
 * The map of the booking screen: the pickup and drop-off of the journey, or of the booking being
 * prepared, and the camera on them or on the GPS position.
 */
class BookingMapFragment : BaseMapFragment(), RideOptionsView.Delegate {

    /** The booking being prepared. */
    val bookingState = BookingState()

    /** The screen controller of the current journey state. */
    var controller: BaseBookingController? = null

    private var listener: Listener? = null

    interface Listener

    override fun getLayoutResId(): Int = R.layout.fragment_booking_map

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setMapInteractive(mapInteractive: Boolean) {
        // Does nothing before the map is ready.
        map?.uiSettings?.setAllGesturesEnabled(mapInteractive)
    }

    override fun onMapReady(map: GoogleMap, callback: Runnable?) {
        // super stores the map first; otherwise refreshMap would return at once.
        super.onMapReady(map, callback)
        runWithPermission(PermissionType.LOCATION) {
            gpsPosition()?.let { pickupAtDevice(it) }
            refreshMap()
        }
        // Draws now in every case. When permission is already granted the block above has drawn as
        // well, so the map is drawn twice.
        refreshMap()
    }

    /** An empty or current-location pickup takes the device's position; a chosen address stays. */
    private fun pickupAtDevice(position: LatLng) {
        val name = getString(R.string.booking_current_location)
        // The check compares against the localized current-location name. A pickup set earlier
        // from the device therefore moves to the new position, while a chosen address is kept.
        if (bookingState.pickup.let { it == null || it.name == name }) bookingState.pickup = Address(name, position)
    }

    /** Where the device's location service last put the passenger; null while it knows no position. */
    @SuppressLint("MissingPermission")
    fun gpsPosition(): LatLng? {
        val activity = activity ?: return null
        // Checked here too, because refreshMap calls this without going through runWithPermission.
        if (activity.checkSelfPermission(PermissionType.LOCATION.androidName) != PackageManager.PERMISSION_GRANTED) return null
        // Only the GPS provider's last fix is read and no update is requested, so a device without
        // a fix returns null.
        val location = activity.getSystemService(LocationManager::class.java)?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        return location?.let { LatLng(it.latitude, it.longitude) }
    }

    /**
     * Draws the pickup, the drop-off and the line between them, and moves the camera.
     */
    fun refreshMap() {
        val map = map ?: return
        // Everything is cleared and redrawn, so repeated calls do not stack markers.
        map.clear()
        // The device position is used only while the controller is GPS-aligned; with no controller
        // it is not used.
        val gps = if (controller?.isGpsAligned == true) gpsPosition() else null
        gps?.let { pickupAtDevice(it) }
        val group = JourneyStore.passengerGroup
        // A journey group's points take precedence over the booking state's, each end separately;
        // a group with a null pickup falls back to the booking pickup.
        val pickup = group?.pickup ?: bookingState.pickup?.location
        val dropoff = group?.dropoff ?: bookingState.dropoff?.location
        pickup?.let { map.addMarker(MarkerOptions().position(it).title(getString(R.string.booking_marker_pickup))) }
        dropoff?.let { map.addMarker(MarkerOptions().position(it).title(getString(R.string.booking_marker_dropoff))) }
        if (pickup != null && dropoff != null) {
            // A straight line between the two ends, not a road route.
            map.addPolyline(PolylineOptions().add(pickup, dropoff).color(ViewUtils.getColor(R.color.styleColourPrimary)))
        }
        when {
            // The camera follows a fixed precedence. First the GPS position at zoom GPS_ZOOM, then
            // both ends fitted with no padding, then the pickup at the current zoom. With only a
            // drop-off the camera stays where it is.
            gps != null -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(gps, GPS_ZOOM))
            pickup != null && dropoff != null ->
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.Builder().include(pickup).include(dropoff).build(), 0))
            pickup != null -> map.moveCamera(CameraUpdateFactory.newLatLng(pickup))
        }
    }

    /**
     * Public, so BaseFragment's onEvent check registers this fragment with EventBus.
     */
    fun onEvent(event: BookingEvents.PillUpdated) = refreshMap()

    companion object {
        private const val GPS_ZOOM = 16f
    }
}
