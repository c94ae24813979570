/*
 * Bottom booking sheet that holds the action button and the future ride pill, and slides along
 * with the bottom sheet. Pill work goes through FutureRidePillContainer, which is built anew over
 * the current view on each use and reaches back into this fragment through its host. Refreshes on
 * start and on bus events update the pill. Size changes, resume and GPS align events reset the
 * button text. Slide cues from the base class move the pill by the view's height or back to zero.
 */
package com.zalretro.passenger.ui.fragment.bottomsheet

import android.app.FragmentManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.util.ConnectivityHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.core.booking.data.state.AddressType
import com.zalretro.passenger.core.booking.data.state.BookingState
import com.zalretro.passenger.core.event.BookingEvents
import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity
import com.zalretro.passenger.ui.view.booking.FutureRidePillContainer
import com.zalretro.passenger.ui.view.booking.FutureRidePillView
import de.greenrobot.event.EventBus

open class BookingBookBottomFragment : BookingSheetFragment() {
    private var bottomContainer: View? = null

    private var actionButton: Button? = null

    protected override val isSheetDraggable: Boolean
        get() = true

    override val isSlidable: Boolean
        get() = true

    override fun isPersistent() = true

    override val slideDirection: SlideDirection
        get() = SlideDirection.BOTTOM

    /**
     * Built anew on each access over the current view, so it must not be touched before the view
     * exists. The host callbacks look up the fragment state each time they are called.
     */
    private val pillContainer: FutureRidePillContainer get() = FutureRidePillContainer(rootView.findViewById<View>(R.id.fragment_booking_book_future) as? FutureRidePillView,
                object : FutureRidePillContainer.Host {
                    override fun getRootView(): View = this@BookingBookBottomFragment.rootView

                    override fun getBookingState(): BookingState = this@BookingBookBottomFragment.bookingState

                    // Reports 0 until the bottom container is bound or when the layout lacks it.
                    override fun getSheetHeight(): Int = bottomContainer?.height ?: 0

                    override fun getFragmentManager(): FragmentManager = this@BookingBookBottomFragment.fragmentManager

                    override fun setMapInteractive(mapInteractive: Boolean) {
                        getHostFragment()?.setMapInteractive(mapInteractive)
                    }
                })

    /**
     * Each read returns a new container, so nothing set on one instance is seen through a later
     * read.
     */
    override val presenter: FutureRidePillContainer?
        get() = pillContainer

    override fun onStart() {
        super.onStart()

        refreshUi()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_booking_book_bottom

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        actionButton = findView(R.id.button_action)
        bottomContainer = rootView.findViewById(R.id.view_booking_bottom_container)

        actionButton?.setOnClickListener {
            // Taps made while offline post nothing and give no feedback here.
            if (ConnectivityHelper.isConnected(activity)) {
                EventBus.getDefault().post(BookingEvents.ActionClicked())
            }
        }

        // Resets the button text on every size change of the root view.
        ViewUtils.setOnSizeChanged(rootView) { w, h ->
            updateActionButtonText()

            true
        }
    }

    override fun onResume() {
        super.onResume()

        // Posted so the update runs from the view's message queue after resume, not inside it.
        rootView.post { updateActionButtonText() }
    }

    fun updateActionButtonText() {
        // Always sets the same string, whatever the booking state.
        actionButton?.setText(R.string.generic_next)
    }

    fun onEvent(event: BookingEvents.RefreshRequested) {
        refreshUi()
        updateActionButtonText()
    }

    fun onEvent(event: BookingEvents.PillUpdated) = refreshUi()

    fun onEvent(event: BookingEvents.GpsAlignChanged) = updateActionButtonText()

    fun onActivityResult(requestCode: Int, data: Intent?) {
        // Results with no data, or with no selected address in the pill, are dropped before the
        // request code is checked. Only a dropoff result from address search moves the pill on.
        if (data == null || pillContainer.getSelectedAddress() == null) return
        if (requestCode != AddressSearchActivity.REQUEST_CODE) return

        val result: AddressSearchActivity.Result? = ArgumentReader.read(data)
        if (result?.addressType == AddressType.DROPOFF) {
            pillContainer.onDropoffSelected()
        }
    }

    override fun refreshUi() {
        super.refreshUi()

        pillContainer.refresh()
    }

    override fun onSlideIn(view: View, duration: Int, offset: Int) {
        // Offset 1 gives direction -1 and moves the pill up by the view height; any other offset,
        // such as the default -1, moves it down. For example, a 300 px view with offset 1 animates
        // to -300.
        val direction = if (offset == 1) -1 else 1

        if (pillContainer.canAnimate()) pillContainer.animateTo(direction * view.height.toFloat(), duration, 0, null)
    }

    override fun onSlideOut(view: View, duration: Int, offset: Int) {
        // Returns the pill to zero, but only when the container says it can animate.
        if (pillContainer.canAnimate()) pillContainer.animateTo(0f, duration, 0, null)
    }
}
