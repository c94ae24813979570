/*
 * Shows one line that combines the pick-up coordinates with the driver's state, and forwards taps
 * anywhere on the view to a delegate.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.passenger.R
import com.zalretro.passenger.core.model.journey.Journey

/**
 * Where the driver picks the passenger up, and whether the driver is there.
 */
class BookingPickupInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Delegate {
        fun onPickupInfoClicked(view: BookingPickupInfoView)
    }

    private val textView = AppCompatTextView(context).also { addView(it) }

    fun setDelegate(delegate: Delegate?) {
        // A null delegate passes null to setOnClickListener, which removes any earlier listener;
        // otherwise the lambda reports this view to the delegate.
        setOnClickListener(delegate?.let { { _: android.view.View -> it.onPickupInfoClicked(this) } })
    }

    fun setJourney(journey: Journey?) {
        val pickup = journey?.activeJourneyPassengerGroup?.pickup
        // A null journey and hasDriverArrived returning false both pick the driver-coming text.
        val state = context.getString(if (journey?.hasDriverArrived() == true) R.string.booking_pickup_driver_arrived else R.string.booking_pickup_driver_coming)
        // Without a pick-up only the state text is shown; with one, latitude, longitude and state
        // fill the message's three arguments in that order.
        textView.text = if (pickup == null) state
        else context.getString(R.string.booking_pickup_message, pickup.latitude, pickup.longitude, state)
    }
}
