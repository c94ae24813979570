/*
 * Opens the private "passenger" preferences file on each access; the internal members let
 * ReferralStore read the same key.
 */
package com.zalretro.passenger.util

import android.content.Context
import android.content.SharedPreferences
import com.zalretro.passenger.SplytApplication

/**
 * The app's stored preferences.
 */
object PreferencesUtils {

    internal const val KEY_REFERRAL_PROMO_CODE = "referral_promo_code"

    internal val preferences: SharedPreferences
        get() = SplytApplication.get().getSharedPreferences("passenger", Context.MODE_PRIVATE)

    /** Stores the passenger's referral code; null removes it. */
    fun setReferralPromoCode(code: String?) {
        val editor = preferences.edit()
        if (code == null) editor.remove(KEY_REFERRAL_PROMO_CODE) else editor.putString(KEY_REFERRAL_PROMO_CODE, code)
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }
}
