/*
 * Gives BookingActivity the menu and title resources for the state with no journey, and inherits
 * booking and GPS behaviour unchanged from BaseBookingController.
 */
package com.zalretro.passenger.controller.screen.booking

import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.booking.BookingActivity

/**
 * @name BookController
 *
 * @description The controller of [BookingActivity] while the passenger has no journey.
 */
class BookController(bookingActivity: BookingActivity) : BaseBookingController(bookingActivity) {

    override fun getMenuResource(): Int = R.menu.menu_booking

    override fun getTitleResource(): Int = R.string.anl_screen_booking
}
