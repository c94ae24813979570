/*
 * A friend model; the photo URL comes from the snake_case JSON key.
 */
package com.zalretro.passenger.data.model.user

import com.google.gson.annotations.SerializedName

/**
 * A friend from the passenger's social account.
 */
class Friend {
    @SerializedName("profile_photo_url")
    val profilePhotoURL: String? = null
}
