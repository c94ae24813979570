/*
 * Matches the device locale's country code against the registry's countries, ignoring case. It
 * returns the first match, or null when the list is missing or holds no match. country is a plain
 * alias.
 */
package com.zalretro.passenger.config.locale

import com.zalretro.passenger.data.model.Country
import com.zalretro.passenger.data.store.CurrencyRegistryHolder
import java.util.Locale

/**
 * Values that follow the device locale.
 */
object Defaults {

    /** The registry country of the device locale, or null. */
    fun defaultCountry(): Country? =
            CurrencyRegistryHolder.get().countries?.firstOrNull { it.code.equals(Locale.getDefault().country, true) }

    fun country(): Country? = defaultCountry()
}
