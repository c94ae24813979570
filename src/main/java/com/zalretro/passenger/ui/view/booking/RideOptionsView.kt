/*
 * Shows the ride type and payment type of the passenger group held in BaseFragment.JourneyStore.
 * The group is read on each refresh rather than passed in, so callers must call refresh after it
 * changes; setDelegate also refreshes.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.passenger.R
import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.ui.fragment.BaseFragment

/**
 * The options of the current ride: its type and how it is paid.
 */
class RideOptionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Delegate

    private var delegate: Delegate? = null
    private val textView = AppCompatTextView(context).also { addView(it) }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
        refresh()
    }

    fun refresh() {
        val configuration = BaseFragment.JourneyStore.passengerGroup?.configuration
        // Any ride type other than POOL, including a missing configuration, reads as classic.
        val type = context.getString(if (configuration?.rideType == RideType.POOL) R.string.generic_pool else R.string.generic_classic)
        // A missing payment type shows a dash.
        textView.text = context.getString(R.string.booking_ride_options, type, configuration?.paymentType?.name ?: "-")
    }
}
