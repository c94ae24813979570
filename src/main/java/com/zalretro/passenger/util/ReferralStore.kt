/*
 * Reads the key PreferencesUtils writes; null until a code is stored or after it is removed.
 */
package com.zalretro.passenger.util

/**
 * The passenger's referral code once it has been fetched.
 */
object ReferralStore {

    val code: String?
        get() = PreferencesUtils.preferences.getString(PreferencesUtils.KEY_REFERRAL_PROMO_CODE, null)
}
