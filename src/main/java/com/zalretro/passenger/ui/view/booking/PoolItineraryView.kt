/*
 * Rebuilds a list of stop rows, one text per stop, from the journey's active and other passenger
 * groups.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.passenger.R
import com.zalretro.passenger.core.model.journey.Journey

/**
 * The stops of a pool ride: the pick-ups, then the drop-offs, each with whose stop it is.
 */
class PoolItineraryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setJourney(journey: Journey) {
        // Old rows are removed first, so each call replaces the list instead of adding to it.
        removeAllViews()
        val groups = listOfNotNull(journey.activeJourneyPassengerGroup, journey.otherJourneyPassengerGroup)
        // All pick-ups come before any drop-off, active group first: with two groups that each
        // have both, the rows read pick-up active, pick-up other, drop-off active, drop-off other.
        groups.filter { it.hasPickup() }.forEach { addStop(R.string.ride_itinerary_pickup, it.firstPassenger?.firstName) }
        groups.filter { it.hasDropoff() }.forEach { addStop(R.string.ride_itinerary_dropoff, it.firstPassenger?.firstName) }
    }

    private fun addStop(textRes: Int, name: String?) {
        // A missing first name becomes an empty string in the stop text.
        addView(AppCompatTextView(context).also { it.text = context.getString(textRes, name.orEmpty()) })
    }
}
