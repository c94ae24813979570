/*
 * Maps a passenger's gender to a drawable id; the else branch covers null and every gender besides
 * MALE and FEMALE.
 */
package com.zalretro.passenger.util

import com.zalretro.common.model.Request
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.user.Passenger

object GenderIcons {

    /** The icon of the passenger's gender; no gender gets the OTHER icon. */
    fun iconFor(user: Passenger): Int = when (user.gender) {
        Request.Gender.MALE -> R.drawable.icon_gender_male
        Request.Gender.FEMALE -> R.drawable.icon_gender_female
        else -> R.drawable.icon_gender_other
    }
}
