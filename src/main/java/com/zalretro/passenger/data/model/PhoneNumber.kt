package com.zalretro.passenger.data.model

import com.zalretro.passenger.data.store.CurrencyRegistryHolder

/**
 * A phone number: the dialling code without "+" and the national number as typed.
 */
class PhoneNumber {
    var countryCode: String? = null
    var number: String? = null

    /** The known country with this dialling code. */
    val countryCodeObject: Country?
        get() = CurrencyRegistryHolder.get().countries?.firstOrNull { it.dial == countryCode }
                ?: countryCode?.let { Country(dial = it) }

    /** "+" dialling code and number, e.g. "+447700900123"; empty without a number. */
    val fullNumber: String
        get() = if (number.isNullOrEmpty()) "" else "+" + countryCode.orEmpty() + number
}
