package com.zalretro.passenger.data.store

import com.zalretro.passenger.data.model.Country
import com.zalretro.passenger.data.model.currency.Currency

/**
 * The countries and currencies the app knows.
 */
class CurrencyRegistryHolder private constructor() {

    /** All known countries, or null until loaded. */
    var countries: List<Country>? = null

    /**
     * The currency with that ISO 4217 code; null for a null or unknown code.
     */
    fun getCurrencyWithCode(code: String?): Currency? {
        code ?: return null
        return try {
            Currency(java.util.Currency.getInstance(code).currencyCode)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    companion object {
        private val instance = CurrencyRegistryHolder()

        fun get(): CurrencyRegistryHolder = instance
    }
}
