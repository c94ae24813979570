/*
 * Maps each card brand to a small icon and a large logo; only VISA has a large logo, and UNKNOWN
 * carries no SerializedName, so only its constant name matches it.
 */
package com.zalretro.passenger.model.payment

import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.R

/**
 * The card brands the server names in `card_type`. A logo id of -1 means the brand has no large
 * logo.
 */
enum class CardType(val iconResourceId: Int, val logoLargeId: Int) {
    UNKNOWN(R.drawable.icon_card_default, -1),

    @SerializedName("visa")
    VISA(R.drawable.icon_card_visa, R.drawable.logo_card_visa),

    @SerializedName("mastercard")
    MASTERCARD(R.drawable.icon_card_mastercard, -1)
}
