package com.zalretro.passenger.data.model.user

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.User

/**
 * The signed-in passenger as the server sends it.
 */
open class Passenger : User() {
    @SerializedName("_id")
    var id: String? = null
    var lastName: String? = null
    var email: String? = null
}
