/*
 * Event payloads for the matching flow: PaymentChanged carries the applied payment method and
 * booking configuration, and SelectionRefreshed carries nothing.
 */
package com.zalretro.passenger.model.events

import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.model.payment.PaymentMethod

object MatchingEvents {
    /** A payment pick was applied; both are null when the permission dialog refused it. */
    class PaymentChanged(val method: PaymentMethod?, val config: BookingConfiguration?)

    /** A matching card redrew its selections. */
    class SelectionRefreshed
}
