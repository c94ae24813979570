/*
 * Backs the list of the passenger's payment methods. setItems replaces the list and redraws every
 * row, and hasItems lets the screen test whether any method is shown. Each bound row shows the
 * method's icon, masked card number and expiry, and a tap on the row reports that method.
 */
package com.zalretro.passenger.controller.adapter.payment

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.model.payment.PaymentMethod

/**
 * The rows of the payment list: icon, masked number and expiry. A tapped row goes to the listener.
 */
class PaymentMethodAdapter(
        context: Context,
        private val listener: PaymentMethodListener,
        private val itemLayoutResId: Int
) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * The list is empty until setItems is called, so it first shows no rows.
     */
    private var items: List<PaymentMethod> = emptyList()

    fun setItems(items: List<PaymentMethod>) {
        // The caller's list is kept as given, not copied.
        this.items = items
        notifyDataSetChanged()
    }

    fun hasItems(): Boolean = items.isNotEmpty()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(inflater.inflate(itemLayoutResId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val method = items[position]
        holder.icon.setImageResource(method.icon)
        holder.number.text = method.maskedCardNumber
        holder.expiry.text = method.expiryString
        // The listener is set on every bind, so a recycled row reports the method it now shows.
        holder.itemView.setOnClickListener { listener.onPaymentMethodSelected(method) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<ImageView>(R.id.payment_item_icon)!!
        val number: TextView = view.findViewById<TextView>(R.id.payment_item_number)!!
        val expiry: TextView = view.findViewById<TextView>(R.id.payment_item_expiry)!!
    }

    interface PaymentMethodListener {
        fun onPaymentMethodSelected(paymentMethod: PaymentMethod)
    }
}
