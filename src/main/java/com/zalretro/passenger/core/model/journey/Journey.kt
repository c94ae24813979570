/*
 * A journey model parsed from server JSON, with helpers that read the active group's two status
 * fields. It is parcelled by writing its runtime class name and then the whole object as JSON.
 * CREATOR reads both back and rebuilds the same subclass, which is how Journey2 shares it. Only
 * fields go into the JSON, so the derived getters are simply recomputed after unparcelling.
 */
package com.zalretro.passenger.core.model.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.data.model.user.Passenger

/**
 * A journey as the server sends it: the signed-in passenger's group, the pooled partner group and
 * the driver. It travels in a Bundle as its JSON.
 */
open class Journey : Parcelable {
    @SerializedName("_id")
    val id: String? = null
    val activeJourneyPassengerGroup: JourneyPassengerGroup? = null
    val otherJourneyPassengerGroup: JourneyPassengerGroup? = null
    val driver: Passenger? = null
    val poolId: String? = null
    /** Where the driver search of a booking stands; null for a journey that never searched. */
    val lookupState: LookupState? = null

    val activeJourneyPassenger: JourneyPassenger?
        get() = activeJourneyPassengerGroup?.firstJourneyPassenger

    val activeGroupJourneyState: JourneyPassengerGroup.State?
        get() = activeJourneyPassengerGroup?.journeyState

    /**
     * Uses the detailed group state, not journeyState: a group can be ARRIVED while its
     * journeyState is still WAITING.
     */
    fun hasDriverArrived(): Boolean = activeJourneyPassengerGroup?.state == JourneyPassengerGroup.PassengerGroupState.ARRIVED

    /**
     * True both before and after the driver arrives, since both phases have journeyState WAITING.
     */
    val isActiveGroupInCancelableState: Boolean
        get() = activeGroupJourneyState == JourneyPassengerGroup.State.WAITING

    /** The passenger is on board: neither waiting nor ended. */
    fun isActiveGroupInJourneyState(): Boolean = activeGroupJourneyState == JourneyPassengerGroup.State.ON_BOARD

    enum class LookupState { SEARCHING, FOUND, FAILED }

    class Estimates {
        val classicEstimate: ClassicEstimate? = null
        val poolEstimate: PoolEstimate? = null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The class name must be written first, because createFromParcel reads the two strings in
        // this order.
        dest.writeString(javaClass.name)
        dest.writeString(SplytApplication.jsonSerializer().toJson(this))
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Journey> = object : Parcelable.Creator<Journey> {
            override fun createFromParcel(source: Parcel): Journey {
                // asSubclass throws for a name that isn't a Journey type, and a missing name fails
                // on the non-null assertion.
                val type = Class.forName(source.readString()!!).asSubclass(Journey::class.java)
                return SplytApplication.jsonSerializer().fromJson(source.readString(), type)
            }

            override fun newArray(size: Int): Array<Journey?> = arrayOfNulls(size)
        }
    }
}
