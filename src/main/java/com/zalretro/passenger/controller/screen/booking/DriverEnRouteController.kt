/*
 * Supplies only the menu and title resources for the en-route state; booking, GPS alignment and
 * the lifecycle hooks keep the base class defaults.
 */
package com.zalretro.passenger.controller.screen.booking

import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.booking.BookingActivity

/**
 * @name DriverEnRouteController
 *
 * @description The controller of [BookingActivity] while the driver heads to the pickup: its menu
 * holds the cancel item.
 */
class DriverEnRouteController(bookingActivity: BookingActivity) : BaseBookingController(bookingActivity) {

    override fun getMenuResource(): Int = R.menu.menu_booking_en_route

    override fun getTitleResource(): Int = R.string.anl_screen_driver_en_route
}
