/*
 * Inflates the two pill texts into this frame and exposes them to FutureRidePillContainer.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.zalretro.passenger.R

/**
 * The pills of the booking: when, and where to. [FutureRidePillContainer] drives it.
 */
class FutureRidePillView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        // The init block comes before the properties, so the layout is inflated before
        // findViewById runs; reordering them would make the non-null assertions throw.
        LayoutInflater.from(context).inflate(R.layout.view_future_ride_pills, this, true)
    }

    val timeView: TextView = findViewById<TextView>(R.id.pill_future_time)!!

    val dropoffView: TextView = findViewById<TextView>(R.id.pill_dropoff)!!
}
