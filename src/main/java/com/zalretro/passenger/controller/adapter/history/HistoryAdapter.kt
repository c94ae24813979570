/*
 * Shows completed rides, one Journey2 per row, in a list that grows page by page through
 * PagedAdapter. Each row reuses the ride history layout with its cancel button hidden. A tap
 * reports the position last bound to the holder. Binding fills the date, the pickup and dropoff
 * addresses, and the price.
 */
package com.zalretro.passenger.controller.adapter.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.R
import com.zalretro.passenger.model.entity.journey.Journey2

/**
 * The ride history rows: date, from and to, and the fare. A tap reports the row's position.
 */
class HistoryAdapter(
        private val callback: PagedAdapter.ItemClickCallback<Journey2>
) : PagedAdapter<HistoryViewHolder<Journey2>, Journey2>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder<Journey2> {
        val holder = HistoryViewHolder<Journey2>(LayoutInflater.from(parent.context).inflate(R.layout.item_ride_history, parent, false))
        // The listener is set once at creation and reads the holder's bound position at tap time,
        // so it stays right after the row is recycled.
        holder.itemView.setOnClickListener { callback.onItemClick(holder.boundPosition(), holder) }
        holder.cancelButton.visibility = View.GONE
        return holder
    }

    override fun onBindViewHolder(holder: HistoryViewHolder<Journey2>, position: Int) {
        val journey = items[position]
        holder.bind(journey, position)
        holder.dateText.text = journey.dateText
        holder.addressesText.text = holder.itemView.context.getString(R.string.ride_history_addresses,
                journey.pickupAddress.orEmpty(), journey.dropoffAddress.orEmpty())
        holder.priceText.text = journey.priceText
    }
}
