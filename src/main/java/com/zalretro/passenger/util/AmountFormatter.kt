/*
 * Turns amounts in minor units into display text, using the default locale for separators and
 * symbol placement.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.data.model.currency.Currency
import java.text.NumberFormat
import java.util.Locale

object AmountFormatter {

    /**
     * An amount in minor units with its currency, e.g. 1250 in EUR as "€12.50"; without a currency the
     * plain number with 2 decimals.
     */
    fun format(amount: Int, currency: Currency?): String {
        val code = currency?.code ?: return String.format(Locale.getDefault(), "%.2f", amount / 100.0)
        val format = NumberFormat.getCurrencyInstance()
        // Throws IllegalArgumentException when the code is not a known currency code.
        format.currency = java.util.Currency.getInstance(code)
        return format.format(amount / 100.0)
    }
}
