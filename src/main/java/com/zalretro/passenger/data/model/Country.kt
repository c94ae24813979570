package com.zalretro.passenger.data.model

/**
 * A country with its dialling code (without "+").
 */
data class Country(val name: String? = null, val code: String? = null, val dial: String? = null) {

    /** "+" and the dialling code, e.g. "+44". */
    val formattedDial: String
        get() = "+" + dial.orEmpty()
}
