/*
 * Shows the driver's first name and, below it, the remaining time. setJourney and showEta update
 * their lines independently, so the ETA line changes only when showEta is called.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.passenger.R
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.util.StringResources

/**
 * The ride to the drop-off and the time left.
 */
class BookingProgressEtaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Delegate

    private var delegate: Delegate? = null
    private val driverView = AppCompatTextView(context).also { addView(it) }
    private val etaView = AppCompatTextView(context).also { addView(it) }

    init {
        orientation = VERTICAL
        // The ETA line gets an id; the driver line has none.
        etaView.id = R.id.text_eta
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun setJourney(journey: Journey?) {
        // A journey without a driver or without a first name empties the line.
        driverView.text = journey?.driver?.firstName?.let { context.getString(R.string.booking_driver_name, it) }.orEmpty()
    }

    fun showEta(eta: Int?, unit: StringResources.DurationUnit) {
        // StringResources formats the number with its unit; a null eta puts "--" into the same
        // message instead.
        val time = eta?.let { StringResources.format(it, unit) } ?: "--"
        etaView.text = context.getString(R.string.booking_eta, time)
    }
}
