/*
 * A serializable holder whose id and first name both stay null until set.
 */
package com.zalretro.passenger.model.model.promocode.referral

import java.io.Serializable

/**
 * The passenger whose referral a promo code came from.
 */
class ReferralPassenger : Serializable {
    var id: String? = null
    var firstName: String? = null
}
