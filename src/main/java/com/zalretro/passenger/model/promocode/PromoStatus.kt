/*
 * Gives each promo status a label and a colour, and derives a code's status from its expiry date
 * and its use count.
 */
package com.zalretro.passenger.model.promocode

import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.R
import java.util.Date

/**
 * The status of a promo code for the passenger.
 */
enum class PromoStatus(val labelRes: Int, val colorRes: Int) {
    @SerializedName("active")
    ACTIVE(R.string.promo_status_active, R.color.promo_status_active),

    @SerializedName("used")
    USED(R.string.promo_status_used, R.color.promo_status_inactive),

    @SerializedName("expired")
    EXPIRED(R.string.promo_status_expired, R.color.promo_status_inactive);

    companion object {
        /**
         * Expiry is checked first, so a code past its expiry date is EXPIRED even when fully used;
         * a null expiry never expires.
         */
        fun of(promoCode: PromoCode): PromoStatus = when {
            promoCode.dateExpiry?.before(Date()) == true -> EXPIRED
            // A usage limit of 0 or less never gives USED; with a limit of 3 and null stats the
            // count is 0, so the code stays ACTIVE until 3 uses are counted.
            promoCode.usageLimit > 0 && (promoCode.stats?.usedCount ?: 0) >= promoCode.usageLimit -> USED
            else -> ACTIVE
        }
    }
}
