/*
 * A payment record; an amount of 1250 with "GBP" means 12.50 pounds.
 */
package com.zalretro.passenger.data.model

/**
 * A payment of a journey as the server keeps it; the amount is in minor units.
 */
class Payin {
    val amount: Int? = null
    val currencyCode: String? = null
}
