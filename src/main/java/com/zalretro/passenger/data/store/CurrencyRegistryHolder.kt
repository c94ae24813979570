package com.zalretro.passenger.data.store

import com.google.gson.reflect.TypeToken
import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.data.model.Country

/**
 * The registry of known countries, read once from the shipped res/raw/countries.json.
 */
class CurrencyRegistryHolder private constructor() {

    val countries: List<Country>? by lazy {
        SplytApplication.get().resources.openRawResource(R.raw.countries).reader().use {
            SplytApplication.jsonSerializer().fromJson<List<Country>>(it, object : TypeToken<List<Country>>() {}.type)
        }
    }

    companion object {
        private val instance = CurrencyRegistryHolder()

        fun get(): CurrencyRegistryHolder = instance
    }
}
