/*
 * Ride settings of one passenger group, carried inside JourneyPassengerGroup and read by
 * JourneyMode.
 */
package com.zalretro.passenger.core.entity.configuration

import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.core.model.config.ConfigPaymentType

/**
 * How a group rides: the ride type, the scheduled time (epoch ms, null for now), the payment and
 * the cancellation fee in minor units.
 */
class GroupConfiguration(var rideType: RideType? = null) {
    var selectedParams: Long? = null
    /**
     * Read-only with a null default, so only the JSON reader fills it.
     */
    val paymentType: ConfigPaymentType? = null
    val cancellationFee: Int? = null
}
