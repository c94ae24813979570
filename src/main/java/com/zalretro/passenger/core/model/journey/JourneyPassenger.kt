/*
 * One passenger's entry in a group: the profile, the id of the payment method used, and the
 * friends they share.
 */
package com.zalretro.passenger.core.model.journey

import com.zalretro.passenger.data.model.friends.MutualFriends
import com.zalretro.passenger.data.model.user.Passenger

/**
 * One passenger of a group.
 */
class JourneyPassenger {
    val passenger: Passenger? = null
    val paymentId: String? = null
    val mutualFriends: MutualFriends? = null
}
