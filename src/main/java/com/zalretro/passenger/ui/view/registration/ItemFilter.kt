/*
 * Android's Filter runs performFiltering off the main thread, then publishResults on it, which
 * passes the kept items to the Callback's publish.
 */
package com.zalretro.passenger.ui.view.registration

import android.widget.Filter

/**
 * Keeps the items whose text contains the typed constraint, ignoring case.
 */
abstract class ItemFilter<T>(private val callback: Callback<T>) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        // A null or empty constraint becomes "", which every text contains, so all items are kept.
        val text = constraint?.toString().orEmpty()
        val items = callback.allItems().filter { callback.asText(it).contains(text, ignoreCase = true) }
        return FilterResults().apply {
            values = items
            count = items.size
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        // The cast holds because performFiltering always stores a List<T>.
        callback.publish(constraint ?: "", results.values as List<T>)
    }

    abstract class Callback<T> {
        abstract fun asText(item: T): String
        abstract fun publish(constraint: CharSequence, items: List<T>)
        abstract fun allItems(): List<T>
    }
}
