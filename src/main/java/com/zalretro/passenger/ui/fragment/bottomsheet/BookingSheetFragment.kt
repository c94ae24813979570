/*
 * Base for booking sheets that slide in and out as the booking activity shows and hides its bottom
 * sheet, and that drive a GPS aligner button. The fragment is registered as a bottom sheet
 * listener from onStart to onStop. Shown cues slide it in if isSlidable, post SheetShown and sync
 * the aligner's selected state; hidden cues slide it out. slideIn stores a SlideState, so a second
 * slideIn does nothing until slideOut restores zero translation and clears it. Subclasses set the
 * direction, height cap and offset, and can hook onSlideIn and onSlideOut for extra animation.
 */
package com.zalretro.passenger.ui.fragment.bottomsheet

import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.View
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.gps.GpsAlignerController
import com.zalretro.passenger.core.booking.data.state.BookingState
import com.zalretro.passenger.core.event.BookingEvents
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.BookingMapFragment
import com.zalretro.passenger.ui.fragment.BookingSheetHostFragment
import com.zalretro.passenger.ui.view.SplytCustomMapView
import com.zalretro.passenger.ui.view.booking.FutureRidePillContainer
import com.zalretro.passenger.util.animation.AnimationConfig
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import de.greenrobot.event.EventBus

/**
 * Base class for booking sheets.
 * Slides the sheet with the bottom sheet cues from
 * [com.zalretro.passenger.ui.activity.booking.BookingActivity] and keeps the GPS aligner button in sync.
 *
 * @see BookingBookBottomFragment
 */
abstract class BookingSheetFragment : BaseFragment(), BookingActivity.BottomSheetListener {

    private var gpsAligner: View? = null

    open val presenter: FutureRidePillContainer?
        get() = null

    override fun onStart() {
        // Registers only when hosted by a BookingActivity; under any other host the sheet gets no
        // slide cues.
        getBookingActivity()?.addBottomSheetListener(this)
        super.onStart()
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        gpsAligner = rootView.findViewById(R.id.button_gps_aligner)
        gpsAligner?.setOnClickListener(gpsAlignerClickListener)
    }

    override fun  onStop() {
        // Unregisters in onStop, pairing with onStart, so cues reach the sheet only while it is
        // started.
        getBookingActivity()?.removeBottomSheetListener(this)
        super.onStop()
    }

    fun animateGpsAligner(isShow: Boolean) {
        val scale = if (isShow) 1f else 0f
        // Scales and fades the aligner fully in or fully out together, on a hardware layer while
        // animating. It does nothing before binding or when the layout has no aligner.
        gpsAligner?.let { ViewCompat.animate(it).scaleX(scale).scaleY(scale).alpha(if (isShow) 1f else 0f)
                .setInterpolator(FastOutSlowInInterpolator()).withLayer().start() }
    }

    private val gpsAlignerClickListener = View.OnClickListener {
        // Without a sheet host, the click skips the pin action and the selection sync, but the
        // analytics event is still tracked.
        val sheetHost = getBookingSheetHost()
        if (sheetHost != null) {
            sheetHost.onGpsPinClicked()
            updateGpsAlignerSelected()
        }
        AnalyticsTracker.trackEvent(R.string.anl_event_gps_pin_clicked)
    }

    protected val bookingState: BookingState
        get() {
            val hostFragment = getHostFragment()
            // Falls back to a new empty BookingState when there is no map fragment, so callers
            // never get null. The fallback is not stored, so changes to it are lost.
            return hostFragment?.bookingState ?: BookingState()
        }

    private fun updateGpsAlignerSelected() {
        val hostFragment = getHostFragment()
        // The aligner is selected only when the map fragment's controller is a
        // GpsAlignerController reporting aligned. Any other controller, or a missing host, clears
        // it.
        gpsAligner?.isSelected = (hostFragment?.controller as? GpsAlignerController)?.isGpsAligned ?: false
    }

    /** Set while the sheet is slid by [slideIn], cleared again by [slideOut]. */
    private var slideState: SlideState? = null

    /** Direction the sheet slides in; [SlideDirection.TOP] moves it up by its height. */
    abstract val slideDirection: SlideDirection

    enum class SlideDirection {
        TOP,
        BOTTOM
    }

    protected fun slideOut() {
        // Does nothing unless a slide from slideIn is in effect.
        val slideState = slideState ?: return

        val duration = AnimationConfig.getAnimationDuration().toInt()
        val view = slideState.view
        // The hook runs before the reverse animation starts and gets the offset stored at slideIn.
        onSlideOut(view, duration, slideState.offset)
        val animator = view.animate()
        animator.translationY(0f)
        animator.duration = duration.toLong()
        animator.start()
        // Clearing the state lets the next slideIn run again.
        this.slideState = null
    }

    fun slideIn() {
        // Guards against sliding twice, which would stack translation on an already slid view.
        if (slideState != null) {
            return
        }

        val duration = AnimationConfig.getAnimationDuration().toInt()
        val view = rootView
        val containerMaxHeight = maxHeight
        val containerSlideDirection = slideDirection
        val startOffset = startOffset
        var containerHeight = view.height
        // MAX_VALUE means no cap. For example, a 500 px view with maxHeight 300 slides 300; with
        // TOP the value becomes -300, moving the view up.
        if (containerMaxHeight != Int.MAX_VALUE) {
            containerHeight = minOf(containerHeight, containerMaxHeight)
        }
        if (containerSlideDirection == SlideDirection.TOP) {
            containerHeight *= -1
        }

        // The recorded view and offset let slideOut reverse this move on the same view.
        val slideState = SlideState(view, containerHeight, containerSlideDirection)
        slideState.offset = startOffset
        this.slideState = slideState

        val animator = view.animate()

        animator.translationY(containerHeight.toFloat())
        animator.duration = duration.toLong()
        animator.start()

        // Unlike slideOut, the hook runs after the view's animation has started.
        onSlideIn(view, duration, startOffset)
    }

    fun getHostFragment(): BookingMapFragment? = getBookingActivity()?.getMapFragment()

    fun getBookingSheetHost(): BookingSheetHostFragment? = getBookingActivity()?.getSheetHost()

    fun getMapView(): SplytCustomMapView? = getBookingActivity()?.getMapView()

    fun getBookingActivity(): BookingActivity? = activity as? BookingActivity

    override fun onBottomSheetHidden() {
        slideOut()
    }

    override fun onBottomSheetShown() {
        // Non-slidable sheets still post SheetShown and sync the aligner.
        if (isSlidable) {
            slideIn()
        }

        EventBus.getDefault().post(BookingEvents.SheetShown())
        updateGpsAlignerSelected()
    }

    open val maxHeight: Int
        get() = Integer.MAX_VALUE

    /** Whether the sheet stays while the sheet host changes the other sheets. */
    open fun isPersistent(): Boolean = false

    /** Whether the user may drag the sheet. */
    protected open val isSheetDraggable: Boolean
        get() = false

    /** Whether the sheet slides when the bottom sheet is shown. */
    abstract val isSlidable: Boolean

    /** Offset handed to [onSlideIn] and [onSlideOut]. */
    open val startOffset: Int
        get() = -1

    open val slideHeight: Int
        get() = rootView.height

    open val slideOffset: Int
        get() = slideHeight

    protected open fun onSlideOut(view: View, duration: Int, offset: Int) {

    }

    protected open fun onSlideIn(view: View, duration: Int, offset: Int) {

    }

    class SlideState(val view: View,
                     private val height: Int,
                     private val position: SlideDirection) {

        /**
         * Holds -1 until slideIn sets it from startOffset.
         */
        var offset: Int = -1
    }
}
