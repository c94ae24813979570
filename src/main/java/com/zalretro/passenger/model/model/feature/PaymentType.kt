/*
 * Where the passenger pays, online or on board by card or cash.
 */
package com.zalretro.passenger.model.model.feature

enum class PaymentType : Feature {
    ONLINE,
    ON_BOARD_CARD,
    ON_BOARD_CASH;

    override val innerType: InnerType
        get() = InnerType.PAYMENT
}
