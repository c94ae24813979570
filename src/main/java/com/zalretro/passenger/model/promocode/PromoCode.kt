/*
 * Models a promo code that Gson reads from JSON and that is passed between Android components as a
 * Parcelable, or through Java serialization as a Serializable. The primary constructor and
 * writeToParcel must handle the fields in exactly the same order, because a Parcel holds values by
 * position and not by name. The nested classes hold the geographic drop-off limit and the usage
 * statistics, and they travel through the parcel with writeSerializable. The boolean helpers
 * answer simple questions about whether optional parts are present.
 */
package com.zalretro.passenger.model.promocode

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper
import com.zalretro.passenger.model.model.promocode.referral.ReferralPassenger
import java.io.Serializable
import java.util.Date

open class PromoCode : Parcelable, Serializable {

    @SerializedName("_id")
    var id: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("partner_id")
    var partnerId: String? = null

    /**
     * These defaults apply to a newly constructed object, and they stay in place when Gson finds
     * no matching key.
     */
    @SerializedName("journey_type")
    var journeyType = JourneyType.ALL

    @SerializedName("type")
    var promocodeType = PromoCodeType.FIXED_PRICE

    @SerializedName("amount")
    var amount: Int = 0

    @SerializedName("usage_limit")
    var usageLimit = 0

    /**
     * Nullable, so it goes through ParcelHelper instead of writeInt, which cannot carry null.
     */
    @SerializedName("maximum_discount")
    var maximumDiscount: Int? = null

    @SerializedName("date_end")
    var dateExpiry: Date? = null

    @SerializedName("stats")
    var stats: PromoCodeStats? = null

    @SerializedName("geo_constrains")
    var geoConstrains: GeoConstraints? = null

    /**
     * Transient keeps it out of Gson and Java serialization, so it never comes from JSON, but
     * writeToParcel still passes it through a parcel.
     */
    @Transient
    var referralPassenger: ReferralPassenger? = null

    constructor()

    /**
     * Reads back in writeToParcel's order: usageLimit first, then the strings, then the enums by
     * name. valueOf throws if the stored name is null or is not a constant, and the casts with as?
     * turn a missing or wrongly typed object into null.
     */
    private constructor(`in`: Parcel) : this() {
        usageLimit = `in`.readInt()
        id = `in`.readString()
        code = `in`.readString()
        partnerId = `in`.readString()
        journeyType = JourneyType.valueOf(`in`.readString()!!)
        promocodeType = PromoCodeType.valueOf(`in`.readString()!!)
        amount = `in`.readInt()
        maximumDiscount = ParcelHelper.readInteger(`in`)
        dateExpiry = `in`.readSerializable() as? Date
        stats = `in`.readSerializable() as? PromoCodeStats
        geoConstrains = `in`.readSerializable() as? GeoConstraints
        referralPassenger = `in`.readSerializable() as? ReferralPassenger
    }

    /**
     * True only when the geo constraints and the drop-off exist and the drop-off has an address;
     * enable, placeId and radius are not checked here.
     */
    fun hasDropOff(): Boolean = geoConstrains?.dropoff?.address != null

    fun hasExpiry(): Boolean = dateExpiry != null

    /**
     * Only a code that has a referralPassenger set is a referral; because that field is transient,
     * a code read from JSON is not a referral until the field is set in code.
     */
    fun isReferral(): Boolean = referralPassenger != null

    /**
     * Enums are stored by their constant name, which matches what the constructor passes to
     * valueOf.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(usageLimit)
        dest.writeString(id)
        dest.writeString(code)
        dest.writeString(partnerId)
        dest.writeString(journeyType.name)
        dest.writeString(promocodeType.name)
        dest.writeInt(amount)
        ParcelHelper.writeInteger(dest, maximumDiscount)
        dest.writeSerializable(dateExpiry)
        dest.writeSerializable(stats)
        dest.writeSerializable(geoConstrains)
        dest.writeSerializable(referralPassenger)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PromoCode> = object : Parcelable.Creator<PromoCode> {
            override fun createFromParcel(`in`: Parcel): PromoCode = PromoCode(`in`)
            override fun newArray(size: Int): Array<PromoCode?> = arrayOfNulls(size)
        }
    }

    class Dropoff : Serializable {

        @SerializedName("address")
        var address: String? = null

        @SerializedName("enable")
        var enable: Boolean? = null

        @SerializedName("place_id")
        var placeId: String? = null

        @SerializedName("radius")
        var radius: Int? = null
    }

    /**
     * Implements Serializable, as do Dropoff and PromoCodeStats, which writeSerializable needs
     * when PromoCode is parcelled.
     */
    class GeoConstraints(
        @SerializedName("dropoff")
        var dropoff: Dropoff
    ) : Serializable

    class PromoCodeStats : Serializable {

        @SerializedName("current_total_cost")
        var currentTotalCost: Int? = null

        @SerializedName("applied_count")
        var appliedCount: Int? = null

        @SerializedName("used_count")
        var usedCount: Int? = null
    }

    enum class PromoCodeType {
        @SerializedName("fixed-discount")
        FIXED_DISCOUNT,

        @SerializedName("fixed-price")
        FIXED_PRICE,

        @SerializedName("discount")
        DISCOUNT
    }

    enum class JourneyType {
        @SerializedName("classic")
        CLASSIC,

        @SerializedName("pool")
        POOL,

        @SerializedName("all")
        ALL
    }
}
