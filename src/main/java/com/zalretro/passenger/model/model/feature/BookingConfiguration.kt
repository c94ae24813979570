/*
 * Builds a booking's feature choice on top of static, process-wide partner settings. Features are
 * appended in order, and each selected getter takes the last entry of its kind. When there is
 * none, it falls back to FeatureStorage and then to a first allowed or defined value.
 * checkPermission is the single gate: a choice that includes on-board payment blocks every
 * candidate unless the partner allows it. allowedPricing and availableCars filter through that
 * gate.
 */
package com.zalretro.passenger.model.model.feature

import com.zalretro.passenger.model.model.car.CarOption
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.util.FeatureStorage

/**
 * The booking settings: the partner's permissions and the selected payment (static), and a
 * configuration built from chosen features, with the car and pricing it selects.
 */
class BookingConfiguration {

    private val features = mutableListOf<Feature>()

    /**
     * A copy, so callers can't change the features through it.
     */
    val choice: List<Feature>
        get() = features.toList()

    fun addToConfiguration(feature: Feature?) {
        // Null is ignored; duplicates are kept, and the later entry wins in the getters.
        feature?.let { features.add(it) }
    }

    fun addPaymentToConfiguration() = addToConfiguration(paymentMethodType)

    /**
     * Adds the current selectedPricing, which may repeat a pricing already in the list.
     */
    fun addPricingToConfiguration() = addToConfiguration(selectedPricing)

    fun removeTypeFromChoiceIfPresent(type: Feature) {
        // Removes only the first equal entry.
        features.remove(type)
    }

    /** Whether the choice plus the feature is allowed: on-board payment needs the partner's permission. */
    fun checkPermission(feature: Feature?): Boolean {
        // For example, if the choice holds ON_BOARD_CASH and isAllowPaymentOnBoard is false, every
        // call returns false and both allowed lists come out empty.
        val all = features + listOfNotNull(feature)
        val onBoard = all.any { it == PaymentType.ON_BOARD_CARD || it == PaymentType.ON_BOARD_CASH }
        return !onBoard || isAllowPaymentOnBoard
    }

    val selectedPayment: PaymentType?
        get() = features.filterIsInstance<PaymentType>().lastOrNull() ?: paymentMethodType

    /**
     * The stored car is used only if an available car has that type; the final fallback is the
     * first FeatureCarType value.
     */
    val selectedCar: FeatureCarType?
        get() = features.filterIsInstance<FeatureCarType>().lastOrNull()
                ?: FeatureStorage.car?.takeIf { car -> availableCars.any { it.type == car } } ?: FeatureCarType.values().firstOrNull()

    val selectedPricing: FeaturePricingType?
        get() = features.filterIsInstance<FeaturePricingType>().lastOrNull()
                ?: FeatureStorage.pricing?.takeIf { it in allowedPricing } ?: allowedPricing.firstOrNull()

    val allowedPricing: List<FeaturePricingType>
        get() = pricingOptions.filter { checkPermission(it) }

    /** The partner's cars allowed with the choice. */
    val availableCars: List<CarOption>
        get() = carOptions.filter { checkPermission(it.type) }

    /**
     * Null only when no car is available.
     */
    fun getAllowedCar(): CarOption? = availableCars.firstOrNull { it.type == selectedCar } ?: availableCars.firstOrNull()

    companion object {
        /** The selected payment mode, kept even when no method is chosen. */
        var paymentMethodType: PaymentType? = null
        var isAllowPaymentOnBoard: Boolean = false
        var isAllowPool: Boolean = false
        var isAllowBookingFuturePool: Boolean = false

        /** The payment method selected for booking. */
        var paymentMethod: PaymentMethod? = null

        /** The partner's cars and pricings, from the config. */
        var carOptions: List<CarOption> = emptyList()
        var pricingOptions: List<FeaturePricingType> = FeaturePricingType.values().toList()

        // Anything other than the two on-board kinds maps to ONLINE.
        fun getFeaturePaymentTypeFromPaymentMethod(method: PaymentMethod): PaymentType = when (method.type) {
            PaymentMethod.PaymentType.ON_BOARD_CARD -> PaymentType.ON_BOARD_CARD
            PaymentMethod.PaymentType.ON_BOARD_CASH -> PaymentType.ON_BOARD_CASH
            else -> PaymentType.ONLINE
        }
    }
}
