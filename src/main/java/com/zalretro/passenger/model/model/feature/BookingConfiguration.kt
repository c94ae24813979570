package com.zalretro.passenger.model.model.feature

import com.zalretro.passenger.model.payment.PaymentMethod

/**
 * The booking settings: the partner's permissions and the selected payment (static), and a
 * configuration built from chosen features, with the car and pricing it selects.
 */
class BookingConfiguration {

    private val features = mutableListOf<Feature>()

    val choice: List<Feature>
        get() = features.toList()

    fun addToConfiguration(feature: Feature?) {
        feature?.let { features.add(it) }
    }

    fun addPaymentToConfiguration() = addToConfiguration(paymentMethodType)

    fun addPricingToConfiguration() = addToConfiguration(selectedPricing)

    fun removeTypeFromChoiceIfPresent(type: Feature) {
        features.remove(type)
    }

    /** Whether the choice plus the feature is allowed: on-board payment needs the partner's permission. */
    fun checkPermission(feature: Feature?): Boolean {
        val all = features + listOfNotNull(feature)
        val onBoard = all.any { it == PaymentType.ON_BOARD_CARD || it == PaymentType.ON_BOARD_CASH }
        return !onBoard || isAllowPaymentOnBoard
    }

    val selectedPayment: PaymentType?
        get() = features.filterIsInstance<PaymentType>().lastOrNull() ?: paymentMethodType

    val selectedCar: FeatureCarType?
        get() = features.filterIsInstance<FeatureCarType>().lastOrNull() ?: FeatureCarType.values().firstOrNull()

    val selectedPricing: FeaturePricingType?
        get() = features.filterIsInstance<FeaturePricingType>().lastOrNull() ?: allowedPricing.firstOrNull()

    val allowedPricing: List<FeaturePricingType>
        get() = FeaturePricingType.values().filter { checkPermission(it) }

    companion object {
        /** The selected payment mode, kept even when no method is chosen. */
        var paymentMethodType: PaymentType? = null
        var isAllowPaymentOnBoard: Boolean = false
        var isAllowPool: Boolean = false
        var isAllowBookingFuturePool: Boolean = false

        /** The payment method selected for booking. */
        var paymentMethod: PaymentMethod? = null
    }
}
