/*
 * Holds the views of one ride row and remembers the item and position it was last bound to, for
 * click handlers that are set up once at creation. The two action ids are negative, so a callback
 * can tell them apart from a real position, which is zero or more.
 */
package com.zalretro.passenger.controller.adapter.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalretro.passenger.R

/**
 * One ride row: its date, addresses and price, and a cancel button where the list allows it.
 */
open class HistoryViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var item: T? = null
    /**
     * This holds NO_POSITION until bind is first called.
     */
    private var position = RecyclerView.NO_POSITION

    val dateText: TextView = itemView.findViewById<TextView>(R.id.item_ride_date)!!
    val addressesText: TextView = itemView.findViewById<TextView>(R.id.item_ride_addresses)!!
    val priceText: TextView = itemView.findViewById<TextView>(R.id.item_ride_price)!!
    val cancelButton: View = itemView.findViewById<View>(R.id.item_ride_cancel)!!

    fun bind(item: T, position: Int) {
        this.item = item
        this.position = position
    }

    fun getItem(): T? = item

    fun boundPosition(): Int = position

    fun getCancelAction(): Int = ACTION_CANCEL

    fun getSelectAction(): Int = ACTION_SELECT

    companion object {
        private const val ACTION_CANCEL = -2
        private const val ACTION_SELECT = -3
    }
}
