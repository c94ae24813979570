/*
 * Connects a SearchView to an Android Filter: setTextFilter replaces any query listener, and every
 * submit or keystroke runs filter.filter with the current text.
 */
package com.zalretro.passenger.ui.view.toolbar

import android.content.Context
import android.support.v7.widget.SearchView
import android.util.AttributeSet
import android.widget.Filter

/**
 * A toolbar search field that filters a list as the user types.
 */
class SplytSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SearchView(context, attrs) {

    fun setTextFilter(filter: Filter) {
        setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                filter.filter(query)
                // Returning true marks the event handled, so the SearchView does not act on it
                // itself.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filter.filter(newText)
                return true
            }
        })
    }
}
