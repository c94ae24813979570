/*
 * Models one passenger's use of a promo code as returned in JSON, and repeats much of PromoCode's
 * fields while reusing its enums and statistics class. It also implements Parcelable, and the
 * Parcel constructor must read fields in the same order that writeToParcel writes them. Nullable
 * Ints go through ParcelHelper, and objects go through writeSerializable, which is why UsageLimit
 * is Serializable.
 */
package com.zalretro.passenger.model.promocode

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper
import java.io.Serializable
import java.util.Date

class PromoCodeUsage : Parcelable, Serializable {

    /**
     * Starts as a UsageLimit whose perUser is 1, which stays in place when the JSON has no
     * usage_limit key.
     */
    @SerializedName("usage_limit")
    var usageLimit: UsageLimit? = UsageLimit()

    @SerializedName("_v")
    var version: Int? = null

    @SerializedName("owner_passenger_id")
    var ownerPassengerId: String? = null

    @SerializedName("_id")
    var id: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("partner_id")
    var partnerId: String? = null

    @SerializedName("journey_type")
    var journeyType = PromoCode.JourneyType.ALL

    @SerializedName("type")
    var promocodeType = PromoCode.PromoCodeType.FIXED_PRICE

    @SerializedName("amount")
    var amount: Int = 0

    @SerializedName("stats")
    var stats: PromoCode.PromoCodeStats? = null

    @SerializedName("created")
    var dateStart: Date? = null

    @SerializedName("updated")
    var updated: Date? = null

    @SerializedName("status")
    var status: PromoStatus? = null

    constructor()

    /**
     * Reads in writeToParcel's order: usage limit, version, the four strings, the two enum names,
     * amount and stats. valueOf throws if an enum name is null or unknown.
     */
    constructor(`in`: Parcel) : this() {
        usageLimit = `in`.readSerializable() as? UsageLimit
        version = ParcelHelper.readInteger(`in`)
        ownerPassengerId = `in`.readString()
        id = `in`.readString()
        code = `in`.readString()
        partnerId = `in`.readString()
        journeyType = PromoCode.JourneyType.valueOf(`in`.readString()!!)
        promocodeType = PromoCode.PromoCodeType.valueOf(`in`.readString()!!)
        amount = `in`.readInt()
        stats = `in`.readSerializable() as? PromoCode.PromoCodeStats
    }

    /**
     * Any field added to this list must also be read at the same position in the Parcel
     * constructor, or every value after it will be read into the wrong field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(usageLimit)
        ParcelHelper.writeInteger(dest, version)
        dest.writeString(ownerPassengerId)
        dest.writeString(id)
        dest.writeString(code)
        dest.writeString(partnerId)
        dest.writeString(journeyType.name)
        dest.writeString(promocodeType.name)
        dest.writeInt(amount)
        dest.writeSerializable(stats)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PromoCodeUsage> = object : Parcelable.Creator<PromoCodeUsage> {
            override fun createFromParcel(`in`: Parcel): PromoCodeUsage = PromoCodeUsage(`in`)
            override fun newArray(size: Int): Array<PromoCodeUsage?> = arrayOfNulls(size)
        }
    }

    /**
     * perUser is 1 unless the JSON gives another value.
     */
    class UsageLimit : Serializable {

        @SerializedName("per_user")
        var perUser: Int = 1
    }
}
