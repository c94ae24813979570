/*
 * Models a saved payment method that Gson fills from JSON by the annotated field names, and
 * exposes ready-to-show values for the UI. Card details sit in the private nested info object, and
 * every getter turns a missing info or field into an empty string or CardType.UNKNOWN, so callers
 * never handle null there. The icon resource depends on the payment type first and on the card
 * type only for CARD. Equality and hashing cover all five stored fields.
 */
package com.zalretro.passenger.model.payment

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.R
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.util.DateFormatter
import com.zalretro.passenger.util.DrawableLoader
import java.io.Serializable
import java.util.Date

class PaymentMethod : Serializable {

    /**
     * The setter is private, so the id comes only from Gson or from the on-board constructor
     * below.
     */
    @SerializedName("_id")
    var id: String? = null
        private set

    @SerializedName("type")
    var type: PaymentType? = null
        private set

    @SerializedName("info")
    private var info: CardInfo? = null

    @SerializedName("created")
    var created: Date? = null
        private set

    @SerializedName("last_used")
    var lastUsed: Date? = null
        private set

    constructor()

    constructor(type: PaymentType) : this() {
        this.type = type
    }

    /**
     * The id is copied from BookingConfiguration.paymentMethod only when useCurrent is true and
     * the type is one of the two on-board types; for CARD, PAYPAL or IBAN it stays null whatever
     * useCurrent says, and it is also null when no current method is set.
     */
    constructor(type: PaymentType, useCurrent: Boolean) : this() {
        this.type = type
        if (useCurrent && isOnBoard) {
            id = BookingConfiguration.paymentMethod?.id
        }
    }

    private val isOnBoard: Boolean
        get() = type === PaymentType.ON_BOARD_CARD || type === PaymentType.ON_BOARD_CASH

    val cardType: CardType
        get() = info?.cardType ?: CardType.UNKNOWN

    /**
     * For lastFourDigits "4321" this gives "**** 4321"; a missing info or missing digits gives "".
     */
    val maskedCardNumber: String
        get() = info?.lastFourDigits?.let { "**** $it" } ?: ""

    val fullMaskedCardNumber: String
        get() = info?.lastFourDigits?.let { "**** **** **** $it" } ?: ""

    /**
     * Returns "" when there is no info or no expiry date; otherwise the text comes from
     * DateFormatter.format.
     */
    val expiryString: String
        get() = info?.expiryDate?.let { DateFormatter.format(it) } ?: ""

    val bankName: String
        get() = info?.bankName ?: ""

    fun setInfo(info: CardInfo) {
        this.info = info
    }

    val iconAsDrawable: Drawable
        get() = DrawableLoader.loadDrawable(icon)

    /**
     * CARD uses the card type's own icon rather than its enum resId, the four other listed types
     * use their resId, and a null type falls to the generic card icon; the trailing elvis covers
     * the nullable resId branch.
     */
    val icon: Int
        get() = when (type) {
            PaymentType.CARD -> cardType.iconResourceId
            PaymentType.PAYPAL, PaymentType.IBAN, PaymentType.ON_BOARD_CARD, PaymentType.ON_BOARD_CASH -> type?.resId
            else -> R.drawable.icon_card_default
        } ?: R.drawable.icon_card_default

    /**
     * The type is compared by identity, which matches value equality for enum constants; info
     * relies on CardInfo's equals, which CardInfo does not override.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other == null || javaClass != other.javaClass -> false
        else -> {
            val that = other as PaymentMethod
            id == that.id && type === that.type && info == that.info && created == that.created && lastUsed == that.lastUsed
        }
    }

    /**
     * Combines the same five fields as equals with the usual 31 multiplier, counting a null field
     * as 0, so objects that are equal also hash equal.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + (created?.hashCode() ?: 0)
        result = 31 * result + (lastUsed?.hashCode() ?: 0)
        return result
    }

    /**
     * Raw card details as sent in the JSON "info" object; PaymentMethod reads them only through
     * its own getters.
     */
    class CardInfo : Serializable {

        @SerializedName("last_four_digits")
        var lastFourDigits: String? = null

        @SerializedName("card_type")
        var cardType: CardType? = null

        @SerializedName("bank_name")
        var bankName: String? = null

        @SerializedName("expiry_date")
        var expiryDate: Date? = null

        @SerializedName("post_code")
        var postCode: String? = null
    }

    /**
     * resId is the icon that PaymentMethod.icon shows for every type except CARD.
     */
    enum class PaymentType(val resId: Int) {
        @SerializedName("card")
        CARD(R.drawable.icon_card_default),

        @SerializedName("paypal")
        PAYPAL(R.drawable.icon_card_paypal),

        @SerializedName("iban")
        IBAN(R.drawable.icon_card_iban),

        @SerializedName("fake")
        ON_BOARD_CARD(R.drawable.vector_pay_on_board_big),

        @SerializedName("fake")
        ON_BOARD_CASH(R.drawable.vector_pay_on_board_big)
    }
}
