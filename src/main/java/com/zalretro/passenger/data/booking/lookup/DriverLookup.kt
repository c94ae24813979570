package com.zalretro.passenger.data.booking.lookup

import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup

/**
 * A driver search for the group being booked.
 */
class DriverLookup(val activeGroup: JourneyPassengerGroup?)
