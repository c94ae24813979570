/*
 * Copies selections into BookingConfiguration's static payment fields and into FeatureStorage.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.model.model.feature.InnerType
import com.zalretro.passenger.model.payment.PaymentMethod

/**
 * Keeps the passenger's picks where BookingConfiguration reads them.
 */
object SelectionStorage {

    /** Keeps the configuration's selection of each of the types. */
    fun save(config: BookingConfiguration, types: List<InnerType>) {
        types.forEach { type ->
            when (type) {
                // Copied even when null, which clears the stored type.
                InnerType.PAYMENT -> BookingConfiguration.paymentMethodType = config.selectedPayment
                // A null car or pricing leaves the stored value as it was; PLAN stores nothing.
                InnerType.CAR -> config.selectedCar?.let { FeatureStorage.save(it) }
                InnerType.PRICING -> config.selectedPricing?.let { FeatureStorage.save(it) }
                InnerType.PLAN -> Unit
            }
        }
    }

    /** The payment method for booking, and its payment mode. */
    fun save(method: PaymentMethod) {
        BookingConfiguration.paymentMethod = method
        // Derived from the method just set, so both describe the same method.
        BookingConfiguration.paymentMethodType = BookingConfiguration.getFeaturePaymentTypeFromPaymentMethod(method)
    }
}
