/*
 * Backs a country picker list in a RecyclerView. The adapter keeps its own copy of the countries,
 * and updateItems replaces it whole. Each bound row shows the flag, name and formatted dialling
 * code, and a tap anywhere on the row goes to the listener with that country.
 */
package com.zalretro.passenger.controller.adapter.country

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.Country

/**
 * Rows of countries (flag, name and dialling code); a tapped row goes to the listener.
 */
class CountryAdapter(
        private val listener: Listener,
        context: Context,
        items: List<Country>,
        private val itemLayoutResId: Int
) : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * ArrayList copies the list, so the caller changing its own list cannot alter what the adapter
     * shows behind a notify.
     */
    private var items: List<Country> = ArrayList(items)

    /**
     * Shows the filtered subset.
     */
    fun updateItems(items: List<Country>) {
        this.items = ArrayList(items)
        // Every row is redrawn, since the new subset can differ at any position.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(inflater.inflate(itemLayoutResId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val country = items[position]
        holder.flag.text = country.flag
        holder.name.text = country.name
        holder.dial.text = country.formattedDial
        // The click listener is set again on every bind, so a recycled row reports the country it
        // now shows.
        holder.itemView.setOnClickListener { listener.onCountryPicked(country) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flag: TextView = view.findViewById<TextView>(R.id.country_flag)!!
        val name: TextView = view.findViewById<TextView>(R.id.country_name)!!
        val dial: TextView = view.findViewById<TextView>(R.id.country_dial)!!
    }

    interface Listener {
        fun onCountryPicked(country: Country)
    }
}
