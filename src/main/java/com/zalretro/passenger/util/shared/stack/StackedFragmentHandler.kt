package com.zalretro.passenger.util.shared.stack

import android.app.Fragment
import com.zalretro.common.view.adapter.FragmentCallbackAdapter
import com.zalretro.common.view.fragment.FragmentCallback
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.booking.BookingActivity

/**
 * Stacks a fragment over the booking sheets: the sheets are hidden while it shows, and the sheets
 * that are [Listener]s are told.
 */
class StackedFragmentHandler(private val activity: BookingActivity) {

    private var stacked: FragmentCallbackAdapter? = null

    val isShowing: Boolean
        get() = stacked != null

    fun show(fragment: Fragment, animated: Boolean) {
        activity.fragmentManager.beginTransaction().replace(R.id.booking_stack_container, fragment).commitNowAllowingStateLoss()
        val callback = FragmentCallbackAdapter(fragment)
        stacked = callback
        activity.notifyBottomSheetShown()
        listeners().forEach { it.onStackedFragmentShown(this, callback, animated) }
    }

    fun hide(animated: Boolean) {
        val callback = stacked ?: return
        stacked = null
        activity.fragmentManager.beginTransaction().remove(callback.fragment).commitNowAllowingStateLoss()
        listeners().forEach { it.onStackedFragmentHidden(this, callback, animated) }
        activity.notifyBottomSheetHidden()
    }

    private fun listeners(): List<Listener> =
            activity.getSheetHost()?.getSheets()?.filterIsInstance<Listener>().orEmpty()

    interface Listener {
        fun onStackedFragmentHidden(handler: StackedFragmentHandler, fragment: FragmentCallback, animated: Boolean)
        fun onStackedFragmentShown(handler: StackedFragmentHandler, fragment: FragmentCallback, animated: Boolean)
    }
}
