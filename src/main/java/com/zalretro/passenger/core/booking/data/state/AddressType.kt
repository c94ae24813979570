/*
 * Tells which end of a booking an address fills: pickup or drop-off.
 */
package com.zalretro.passenger.core.booking.data.state

enum class AddressType { PICKUP, DROPOFF }
