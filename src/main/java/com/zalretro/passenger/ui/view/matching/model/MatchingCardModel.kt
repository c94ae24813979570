/*
 * Lets a matching card reach its data, hosting activity and actions, and, through
 * host().booking().listener, the booking screen it sits in.
 */
package com.zalretro.passenger.ui.view.matching.model

import android.app.Activity
import com.zalretro.passenger.model.model.feature.Feature
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.ui.view.matching.data.MatchingData

/**
 * A matching card's side of the matching step: its data, its screen and its actions.
 */
interface MatchingCardModel<T : MatchingData> {
    fun activity(): Activity
    fun data(): T?
    fun host(): Host
    fun linkFacebook()

    /** Runs the card's primary action. */
    fun runAction(action: () -> Unit)
    fun confirm()
    fun close()

    interface Host {
        fun booking(): Booking
    }

    interface Booking {
        val listener: BookingListener
    }

    /**
     * The booking side a card consults: whether its action button may hide, whether selection is
     * locked, which feature is picked, and where a chosen payment method goes.
     */
    interface BookingListener {
        fun canHideActionButton(): Boolean
        fun isSelectionLocked(): Boolean
        fun selectedFeature(): Feature?
        fun onPaymentMethodSelected(method: PaymentMethod)
    }
}
