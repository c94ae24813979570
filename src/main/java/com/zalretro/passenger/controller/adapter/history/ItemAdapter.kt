/*
 * Lists prebooked journeys in the paged ride list, reusing the ride history row. Taps report
 * action ids instead of positions: the row reports select, its cancel button reports cancel, and
 * the callback reads the journey from the holder. Binding shows the booked time and ride type with
 * an empty price. removeItem drops a journey by its id.
 */
package com.zalretro.passenger.controller.adapter.history

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zalretro.passenger.R
import com.zalretro.passenger.core.model.journey.Journey
import java.text.DateFormat
import java.util.Date

/**
 * The prebooked ride rows: when and what ride, with a cancel button.
 */
class ItemAdapter(
        private val callback: PagedAdapter.ItemClickCallback<Journey>
) : PagedAdapter<HistoryViewHolder<Journey>, Journey>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder<Journey> {
        val holder = HistoryViewHolder<Journey>(LayoutInflater.from(parent.context).inflate(R.layout.item_ride_history, parent, false))
        // Action ids are used here, so the callback never receives a row position from this
        // adapter.
        holder.itemView.setOnClickListener { callback.onItemClick(holder.getSelectAction(), holder) }
        holder.cancelButton.setOnClickListener { callback.onItemClick(holder.getCancelAction(), holder) }
        return holder
    }

    override fun onBindViewHolder(holder: HistoryViewHolder<Journey>, position: Int) {
        val journey = items[position]
        val configuration = journey.activeJourneyPassengerGroup?.configuration
        holder.bind(journey, position)
        // The value of selectedParams is turned into a Date and formatted with a medium date and a
        // short time in the default locale. A missing configuration or time leaves the text empty.
        holder.dateText.text = configuration?.selectedParams
                ?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it)) } ?: ""
        holder.addressesText.text = configuration?.rideType?.name ?: ""
        holder.priceText.text = ""
    }

    fun removeItem(id: String) {
        val index = items.indexOfFirst { it.id == id }
        // An unknown id changes nothing, and only the first match is removed.
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }
}
