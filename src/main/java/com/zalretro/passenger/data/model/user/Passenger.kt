package com.zalretro.passenger.data.model.user

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.User
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.data.model.friends.MutualFriends

/**
 * The signed-in passenger as the server sends it.
 */
open class Passenger : User() {
    @SerializedName("_id")
    var id: String? = null
    var lastName: String? = null
    var email: String? = null

    /** The passenger's current journey, as the last progress reply gave it. */
    var current: Journey? = null

    /** Whether the passenger is in a journey: waiting for the driver or on board. */
    val isJourneyState: Boolean
        get() = current?.activeGroupJourneyState.let { it == JourneyPassengerGroup.State.WAITING || it == JourneyPassengerGroup.State.ON_BOARD }
    val primaryPhone: PhoneNumber = PhoneNumber()
    val status: Status? = null

    /** The friends the signed-in passenger shares with this one. */
    var mutualFriends: MutualFriends? = null

    /**
     * The server's passenger statuses; a passenger still registering edits only the phone.
     */
    enum class Status(val isDuringRegistration: Boolean) {
        PHONE_VERIFICATION(true),
        ACTIVE(false)
    }
}
