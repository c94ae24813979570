/*
 * A process-wide singleton created eagerly in its companion; the private constructor keeps it the
 * only instance.
 */
package com.zalretro.passenger.data.store

import com.google.gson.reflect.TypeToken
import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.data.model.Country
import com.zalretro.passenger.data.model.currency.Currency

/**
 * The registry of known countries, read once from the shipped res/raw/countries.json, and the
 * currencies the app knows.
 */
class CurrencyRegistryHolder private constructor() {

    /**
     * Read only on first access. Kotlin's default lazy is synchronized, so concurrent first calls
     * parse the file once, and use closes the reader.
     */
    val countries: List<Country>? by lazy {
        SplytApplication.get().resources.openRawResource(R.raw.countries).reader().use {
            SplytApplication.jsonSerializer().fromJson<List<Country>>(it, object : TypeToken<List<Country>>() {}.type)
        }
    }

    /**
     * The currency with that ISO 4217 code; null for a null or unknown code.
     */
    fun getCurrencyWithCode(code: String?): Currency? {
        code ?: return null
        // Currency.getInstance throws for codes the JDK doesn't know, and that case returns null
        // instead.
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
