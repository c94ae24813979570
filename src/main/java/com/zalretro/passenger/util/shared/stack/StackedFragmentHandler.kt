/*
 * Places one fragment in the booking stack container with a synchronous replace and removes it
 * again. While it shows, the fragment's own toolbar, when it has one, replaces the host's, and the
 * activity and the sheets that are listeners are told on both show and hide. hide without a
 * stacked fragment does nothing, and isShowing is true exactly while the adapter is held.
 */
package com.zalretro.passenger.util.shared.stack

import android.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.View
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.adapter.FragmentCallbackAdapter
import com.zalretro.common.view.fragment.FragmentCallback
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.fragment.BaseFragment

/**
 * Stacks a fragment over the booking sheets: the sheets are hidden while it shows, and the sheets
 * that are [Listener]s are told. A fragment that brings a toolbar (the ride details) uses it as the
 * action bar while it shows.
 */
class StackedFragmentHandler(private val activity: BookingActivity) {

    /**
     * The adapter around the current stacked fragment; non-null exactly while one shows.
     */
    private var stacked: FragmentCallbackAdapter? = null
    /**
     * The stacked fragment's own toolbar; null when it has none or after hide.
     */
    private var ownToolbar: Toolbar? = null
    /**
     * The toolbar that hide puts back.
     */
    private var hostToolbar: Toolbar? = null

    val isShowing: Boolean
        get() = stacked != null

    /** The stacked fragment while its toolbar is the action bar; the toolbar follows its settings. */
    val toolbarFragment: BaseFragment?
        get() = stacked?.fragment?.takeIf { activity.toolbar === ownToolbar } as? BaseFragment

    fun show(fragment: Fragment, animated: Boolean) {
        // commitNow gives the fragment its view before its toolbar is looked up below; allowing
        // state loss lets it run after the state was saved.
        activity.fragmentManager.beginTransaction().replace(R.id.booking_stack_container, fragment).commitNowAllowingStateLoss()
        val callback = FragmentCallbackAdapter(fragment)
        stacked = callback
        // Keeps the first host toolbar across a second show, so stacking twice still restores the
        // original.
        if (activity.toolbar !== ownToolbar) hostToolbar = activity.toolbar
        // Null when the fragment's view has no toolbar view; it is passed to setToolbar all the
        // same.
        ownToolbar = (fragment.view?.findViewById<View>(R.id.view_toolbar) as? SplytToolbar)?.toolbar
        activity.setToolbar(ownToolbar, true)
        activity.notifyBottomSheetShown()
        // Listeners hear after the activity is told.
        listeners().forEach { it.onStackedFragmentShown(this, callback, animated) }
    }

    fun hide(animated: Boolean) {
        val callback = stacked ?: return
        // Cleared first, so a repeated hide returns at once.
        stacked = null
        activity.fragmentManager.beginTransaction().remove(callback.fragment).commitNowAllowingStateLoss()
        // The toolbar goes back, unless a sheet of a new ride state has taken the action bar meanwhile.
        if (activity.toolbar === ownToolbar) activity.setToolbar(hostToolbar, false)
        // Forgotten whether or not the host toolbar came back.
        ownToolbar = null
        // Listeners hear before the activity is told, the reverse of show's order.
        listeners().forEach { it.onStackedFragmentHidden(this, callback, animated) }
        activity.notifyBottomSheetHidden()
    }

    /**
     * Sheets of the host that implement Listener; empty when there is no host or no sheets.
     */
    private fun listeners(): List<Listener> =
            activity.getSheetHost()?.getSheets()?.filterIsInstance<Listener>().orEmpty()

    interface Listener {
        fun onStackedFragmentHidden(handler: StackedFragmentHandler, fragment: FragmentCallback, animated: Boolean)
        fun onStackedFragmentShown(handler: StackedFragmentHandler, fragment: FragmentCallback, animated: Boolean)
    }
}
