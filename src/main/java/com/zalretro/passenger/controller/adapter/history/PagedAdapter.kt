/*
 * Holds the rows of lists that load page by page. Subclasses bind rows from the shared items list.
 * addItems appends a page and notifies only the inserted range, and clear empties the list and
 * redraws everything.
 */
package com.zalretro.passenger.controller.adapter.history

import android.support.v7.widget.RecyclerView

/**
 * The rows of a list that grows page by page.
 */
abstract class PagedAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<VH>() {

    protected val items = mutableListOf<T>()

    fun addItems(items: List<T>) {
        val start = this.items.size
        this.items.addAll(items)
        // For example, with 20 rows held and a page of 10 added, rows 20 to 29 are announced as
        // inserted.
        notifyItemRangeInserted(start, items.size)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    interface ItemClickCallback<T> {
        /** [position] is the row's position, or an action id of [HistoryViewHolder]. */
        fun onItemClick(position: Int, holder: HistoryViewHolder<T>)
    }
}
