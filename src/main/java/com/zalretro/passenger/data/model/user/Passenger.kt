/*
 * A passenger model parsed from server JSON, extending User, whose firstName and rating it reads.
 * It links to the current Journey and offers getters that format the name, rating and gender for
 * display, and it looks up a stored payment method by id. fullName joins only the non-null parts,
 * so a missing last name gives just the first name, and both missing give an empty string.
 * ratingStr multiplies by five, so 0.9 becomes "4.5", with a dot in every locale. isJourneyState
 * is false when there is no current journey.
 */
package com.zalretro.passenger.data.model.user

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.User
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.data.model.friends.MutualFriends
import com.zalretro.passenger.model.payment.PaymentMethod
import java.util.Locale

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
    /**
     * Defaults to an empty PhoneNumber rather than null.
     */
    val primaryPhone: PhoneNumber = PhoneNumber()
    /**
     * Nullable, so callers must handle an absent status.
     */
    val status: Status? = null

    /** The friends the signed-in passenger shares with this one. */
    var mutualFriends: MutualFriends? = null

    /**
     * The server's passenger statuses; a passenger still registering edits only the phone.
     */
    enum class Status(val isDuringRegistration: Boolean) {
        /**
         * The only status that counts as still registering.
         */
        PHONE_VERIFICATION(true),
        ACTIVE(false)
    }

    var gender: Gender? = null

    /** The URL of the profile photo, if any. */
    var profilePhotoUrl: String? = null

    val flags: Flags? = null

    /**
     * False when flags are absent, as well as when the flag is unset.
     */
    val isLinkedWithFacebook: Boolean
        get() = flags?.isFacebookLinked() == true

    var paymentMethods: List<PaymentMethod>? = null

    /** "firstName lastName". */
    val fullName: String?
        get() = listOfNotNull(firstName, lastName).joinToString(" ")

    /** The 0..1 rating on a five-star scale, e.g. "4.5". */
    val ratingStr: String?
        get() = rating?.let { String.format(Locale.US, "%.1f", it * 5) }

    /** The stored payment method with that id; null for a null or unknown id. */
    fun getPaymentMethodByID(id: String?): PaymentMethod? = id?.let { paymentMethods?.firstOrNull { method -> method.id == it } }

    fun hasGender(): Boolean = gender != null

    /**
     * Returns null without a gender; otherwise it returns the matching label from
     * context.getString.
     */
    fun getGenderString(context: Context): String? = when (gender) {
        Gender.MALE -> context.getString(R.string.gender_male)
        Gender.FEMALE -> context.getString(R.string.gender_female)
        Gender.OTHER -> context.getString(R.string.gender_other)
        null -> null
    }

    /**
     * Its one field is private and can only be read through isFacebookLinked; it defaults to
     * false.
     */
    class Flags {
        private val facebookLinked: Boolean = false

        fun isFacebookLinked(): Boolean = facebookLinked
    }
}
