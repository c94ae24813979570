/*
 * Formatting shortcuts that read journey state from BaseFragment.JourneyStore and currencies from
 * CurrencyRegistryHolder's registry, each anew on every call.
 */
package com.zalretro.passenger.util

import android.app.Fragment
import com.zalretro.passenger.core.entity.configuration.GroupConfiguration
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup
import com.zalretro.passenger.data.model.currency.Currency
import com.zalretro.passenger.data.store.CurrencyRegistryHolder
import com.zalretro.passenger.ui.fragment.BaseFragment

/**
 * Texts of the current journey's configuration and the app's currencies.
 */
object ConfigFormatter {

    /**
     * Cancellation fees are always formatted in the currency the registry holds under this code.
     */
    private const val DEFAULT_CODE = "GBP"

    /** The current journey's group; null when there is no journey. */
    val activeGroup: JourneyPassengerGroup?
        get() = BaseFragment.JourneyStore.passengerGroup

    /** The cancellation fee of the configuration; "" when there is none. */
    fun format(configuration: GroupConfiguration?): String {
        val fee = configuration?.cancellationFee ?: return ""
        // When the registry has no such currency, AmountFormatter gives the plain number: 250
        // becomes 2.50 with the locale's decimal mark.
        return AmountFormatter.format(fee, defaultCurrency())
    }

    fun defaultCurrency(): Currency? = CurrencyRegistryHolder.get().getCurrencyWithCode(DEFAULT_CODE)

    fun findCurrency(code: String?): Currency? = CurrencyRegistryHolder.get().getCurrencyWithCode(code)

    fun showPickupInfo(fragment: Fragment) = Pickup.show(fragment)
}
