/*
 * Lists the passenger's promo codes. setPromoCodes replaces the list, treating null as empty, and
 * redraws every row. Each row shows the code, the applied count against the usage limit, and a
 * status whose label and colour come from PromoStatus.of. Rows take no clicks, and the Listener
 * interface declares no methods.
 */
package com.zalretro.passenger.controller.adapter.promocode

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.model.promocode.PromoCode
import com.zalretro.passenger.model.promocode.PromoStatus

/**
 * One row for each promo code: the code, how much of its usage limit is taken, and its status.
 */
class PromoCodeListAdapter(
        private val context: Context,
        private val listener: Listener,
        private val itemLayoutResId: Int
) : RecyclerView.Adapter<PromoCodeListAdapter.ViewHolder>() {

    private var promoCodes: List<PromoCode> = emptyList()

    fun setPromoCodes(promoCodes: List<PromoCode>?) {
        // A null list shows no rows instead of failing.
        this.promoCodes = promoCodes ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = promoCodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(itemLayoutResId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val promoCode = promoCodes[position]
        val status = PromoStatus.of(promoCode)
        holder.code.text = promoCode.code
        holder.usage.text = context.getString(R.string.promo_code_usage,
                promoCode.stats?.appliedCount ?: 0, promoCode.usageLimit)
        holder.status.text = context.getString(status.labelRes)
        // The two-argument getColor takes a null theme and exists only from API level 23.
        holder.status.setTextColor(context.resources.getColor(status.colorRes, null))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val code: TextView = view.findViewById<TextView>(R.id.promo_item_code)!!
        val usage: TextView = view.findViewById<TextView>(R.id.promo_item_usage)!!
        val status: TextView = view.findViewById<TextView>(R.id.promo_item_status)!!
    }

    interface Listener
}
