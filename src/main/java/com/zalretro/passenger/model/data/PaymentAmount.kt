package com.zalretro.passenger.model.data

/**
 * An amount owed for a journey, in minor units.
 */
class PaymentAmount(val journeyId: String? = null, val amount: Int = 0, val currencyCode: String? = null)
