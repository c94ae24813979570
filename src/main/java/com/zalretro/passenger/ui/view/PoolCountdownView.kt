/*
 * Counts down a pooling request in whole seconds and switches a ViewFlipper between countdown,
 * accepted and declined panels. start sets the total and remaining time and schedules a repeating
 * TimerUtils task that subtracts one tick, redraws the seconds and ends the countdown once nothing
 * remains. Ending, either by running out or through accept, shows the matching panel, stops the
 * timer and posts onFinished to the main dispatch queue with whether time ran out. cancel only
 * stops the timer and leaves the panel unchanged.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.zalretro.common.util.Dispatcher
import com.zalretro.common.util.TimerUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.util.ViewAnimatorUtils
import com.zalretro.passenger.util.dispatch.DispatchQueues

/**
 * A view which displays the state of the countdown timer for a pooling request.
 */
class PoolCountdownView : LinearLayout {

    //region Init

    interface CountdownDelegate {

        fun onFinished(expired: Boolean, view: PoolCountdownView)

    }

    /**
     * Declare the current state of the countdown timer.
     */
    private enum class TimerState {
        COUNTDOWN,
        ACCEPTED,
        DECLINED
    }

    /**
     * Looked up on first use, after init has inflated the layout; !! throws if the id is absent.
     */
    private val textTime: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.text_progress_time)!! }

    private val viewFlipper: ViewFlipper by lazy(LazyThreadSafetyMode.NONE) { findViewById<ViewFlipper>(R.id.view_flipper)!! }

    private var totalMillis: Long = 0
    private var remainingMillis: Long = 0
    var delegate: CountdownDelegate? = null
    /**
     * Id of the current repeating task, read by cancel; 0 until a timer has started.
     */
    private var timerId = 0
    private var countdownState = TimerState.COUNTDOWN
    private val tickMillis = 1000L

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.view_pool_countdown, this)
        updateText()
    }

    //endregion
    //region Helpers

    /**
     * Cancels the countdown timer.
     */
    fun cancel() {
        TimerUtils.stop(timerId)
    }

    /**
     * Starts the countdown timer.
     *
     * @param millis Total countdown milliseconds.
     */
    fun start(millis: Long) {
        remainingMillis = millis
        totalMillis = millis

        updateText()
        startTicking()
    }

    fun startTicking() {
        // Trace for start(3500): the text shows 3, then 2 and 1 after the first two ticks, 0 after
        // the third at 500 ms, and the fourth tick reaches -500 and ends the countdown.
        timerId = TimerUtils.start(tickMillis, tickMillis) {
            remainingMillis = remainingMillis - tickMillis

            updateText()

            if (remainingMillis <= 0) {
                onCountdownEnded()
            }
        }
    }

    private fun notifyFinished(expired: Boolean) {
        cancel()

        // Posted rather than called directly, so the delegate runs on the main queue regardless of
        // where the tick ran.
        Dispatcher.post(DispatchQueues.main) {
            delegate?.onFinished(expired, this)
        }
    }

    fun onCountdownEnded() {
        setState(TimerState.DECLINED)
        // True when reached from the tick; false if called from outside while time still remains.
        notifyFinished(remainingMillis <= 0)
    }

    fun accept() {
        setState(TimerState.ACCEPTED)
        notifyFinished(false)
    }

    //endregion
    //region UI

    private fun updateText() {
        if (isInEditMode) {
            // In the layout editor only the field is set, to 30 seconds; the text keeps its
            // inflated value.
            remainingMillis = 30 * 1000
        } else {
            // Integer division truncates, so 1999 ms shows 1, and a negative remainder is clamped
            // to 0.
            textTime.text = Math.max(0, remainingMillis / 1000).toString()
        }
    }

    private fun setState(value: TimerState) {
        countdownState = value
        val childId = childIdFor(countdownState)
        // Each state maps to a fixed child id, so the flipper layout must contain all three.
        ViewAnimatorUtils.showChild(viewFlipper, childId)

        updateText()
    }

    private fun childIdFor(value: TimerState): Int {
        return when (value) {
            TimerState.COUNTDOWN -> R.id.layout_countdown_time
            TimerState.ACCEPTED -> R.id.view_pool_countdown_accepted
            TimerState.DECLINED -> R.id.view_pool_countdown_declined
        }
    }

    //endregion
}
