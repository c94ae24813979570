package com.zalretro.passenger.data.model.currency

/**
 * A currency by its ISO 4217 code.
 */
class Currency(val code: String? = null)
