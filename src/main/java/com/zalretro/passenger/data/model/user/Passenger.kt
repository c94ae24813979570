package com.zalretro.passenger.data.model.user

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.User
import com.zalretro.passenger.data.model.PhoneNumber

/**
 * The signed-in passenger as the server sends it.
 */
open class Passenger : User() {
    @SerializedName("_id")
    var id: String? = null
    var lastName: String? = null
    var email: String? = null
    val primaryPhone: PhoneNumber = PhoneNumber()
    val status: Status? = null

    /**
     * The server's passenger statuses; a passenger still registering edits only the phone.
     */
    enum class Status(val isDuringRegistration: Boolean) {
        PHONE_VERIFICATION(true),
        ACTIVE(false)
    }
}
