/*
 * A history entry that extends Journey with display fields and formats them for the list. It
 * reuses Journey's parcelling, so its extra fields travel inside the JSON too.
 */
package com.zalretro.passenger.model.entity.journey

import android.os.Parcelable
import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.core.model.journey.Journey
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Date

/**
 * A past journey as the ride history lists it: when it was, where from and to, its fare, and its
 * route once loaded.
 */
class Journey2 : Journey() {
    /** When the ride was booked, epoch ms. */
    val createdAt: Long? = null
    val pickupAddress: String? = null
    val dropoffAddress: String? = null
    /** The fare in minor units. */
    val price: Int? = null
    val currencyCode: String? = null

    /** The encoded route. */
    var polyline: String? = null

    /**
     * The same ride-type test as JourneyMode, but on this journey rather than the stored one.
     */
    val isClassic: Boolean
        get() = activeJourneyPassengerGroup?.configuration?.rideType == RideType.CLASSIC

    fun hasPolyline(): Boolean = !polyline.isNullOrEmpty()

    val dateText: String
        get() = createdAt?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it)) } ?: ""

    /** The fare in its currency, e.g. "£12.50"; empty without a fare. */
    val priceText: String
        get() {
            // Returns "" without a fare. For example, 1250 with "GBP" becomes 12.5, formatted in
            // the device locale, such as "£12.50".
            val amount = price ?: return ""
            val format = NumberFormat.getCurrencyInstance()
            // Without a code, the locale's own currency is used.
            currencyCode?.let { format.currency = Currency.getInstance(it) }
            return format.format(amount / 100.0)
        }

    companion object {
        /**
         * Reused as it is: writeToParcel records the runtime class, so a Journey2 unparcels as a
         * Journey2 and the cast holds.
         */
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<Journey2> = Journey.CREATOR as Parcelable.Creator<Journey2>
    }
}
