/*
 * Binds the time and drop-off pills to the booking state held by the host: init wires the taps,
 * refresh copies the state into the pill texts, and the pickers write back into that state.
 * Picking a time posts a PillUpdated event on the default EventBus. A drop-off is chosen in
 * AddressSearchActivity, and onDropoffSelected then refreshes and posts the same event. Every
 * method handles a null pill view by doing nothing or returning false.
 */
package com.zalretro.passenger.ui.view.booking

import android.app.Activity
import android.app.FragmentManager
import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import com.zalretro.passenger.R
import com.zalretro.passenger.core.booking.data.state.AddressType
import com.zalretro.passenger.core.booking.data.state.BookingState
import com.zalretro.passenger.core.event.BookingEvents
import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity
import de.greenrobot.event.EventBus
import java.util.Calendar

/**
 * Drives the pills of the book sheet: a tap on the time pill picks a future time, a tap on the
 * drop-off pill searches a drop-off; both show what the booking state holds.
 */
class FutureRidePillContainer(private val pillView: FutureRidePillView?, private val host: Host) {

    interface Host {
        fun getRootView(): View
        fun getBookingState(): BookingState
        fun getSheetHeight(): Int
        fun getFragmentManager(): FragmentManager
        fun setMapInteractive(mapInteractive: Boolean)
    }

    init {
        pillView?.timeView?.setOnClickListener { pickTime() }
        pillView?.dropoffView?.setOnClickListener { pickDropoff() }
    }

    fun refresh() {
        // Without a pill view there is nothing to show, so the method returns early.
        val view = pillView ?: return
        val state = host.getBookingState()
        val context = view.context
        // A set time is shown as 24-hour hours and minutes, such as 08:05; with no time the pill
        // reads as a ride for now.
        view.timeView.text = state.futureRideTime
                ?.let { context.getString(R.string.booking_pill_at, DateFormat.format("HH:mm", it)) }
                ?: context.getString(R.string.booking_pill_now)
        view.dropoffView.text = state.dropoff?.name ?: context.getString(R.string.booking_pill_dropoff)
    }

    /** The drop-off the pill edits, or null. */
    fun getSelectedAddress(): Any? = host.getBookingState().dropoff

    fun onDropoffSelected() {
        refresh()
        EventBus.getDefault().post(BookingEvents.PillUpdated())
    }

    /**
     * A height of zero means the pill has not been laid out yet.
     */
    fun canAnimate(): Boolean = pillView != null && pillView.height > 0

    fun animateTo(translationY: Float, duration: Int, delay: Int, endAction: Runnable?) {
        // The end action runs once the translation finishes, after the given start delay and
        // duration in milliseconds.
        pillView?.animate()?.translationY(translationY)?.setDuration(duration.toLong())?.setStartDelay(delay.toLong())
                ?.withEndAction { endAction?.run() }?.start()
    }

    /** A time today, or tomorrow when it has passed today. */
    private fun pickTime() {
        val now = Calendar.getInstance()
        // The map stops taking touches while the picker is open; the dismiss listener turns it
        // back on whether or not a time was set.
        host.setMapInteractive(false)
        // The picker opens at the current hour and minute in 24-hour mode.
        val dialog = TimePickerDialog(host.getRootView().context, { _, hour, minute ->
            val time = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // Seconds and milliseconds are zeroed first, so the current minute counts as
                // passed: at 18:30, choosing 09:00 or 18:30 gives tomorrow, while choosing 19:00
                // gives today.
                if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_MONTH, 1)
            }
            host.getBookingState().futureRideTime = time.timeInMillis
            EventBus.getDefault().post(BookingEvents.PillUpdated())
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true)
        dialog.setOnDismissListener { host.setMapInteractive(true) }
        dialog.show()
    }

    private fun pickDropoff() {
        // The search screen is started for a result, which needs an Activity; with any other
        // context the tap does nothing.
        val activity = host.getRootView().context as? Activity ?: return
        AddressSearchActivity.startForResult(activity, AddressType.DROPOFF, host.getBookingState())
    }
}
