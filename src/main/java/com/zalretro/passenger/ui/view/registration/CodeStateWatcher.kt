/*
 * Drives the verification screen's countdowns through a listener: every assignment to state
 * notifies it, and a waiting state starts a fresh 60-second CountDownTimer that ticks each second
 * and, when done, assigns the next ready state. reset() marks the SMS as resent, and cancel()
 * stops the timer without changing state.
 */
package com.zalretro.passenger.ui.view.registration

import android.os.CountDownTimer

/**
 * Counts down the waits of phone verification: first until the SMS may be sent again, then, once
 * it was, until a call may be asked for. It starts with the first wait.
 */
class CodeStateWatcher(private val listener: StateListener) {

    /**
     * The four states. A class of named instances rather than an enum: the screen's `when`
     * statements handle only some of them, which Kotlin refuses for an enum subject.
     */
    class State private constructor(val name: String) {
        /**
         * The constructor is private, so these four instances are the only States and == compares
         * them by identity.
         */
        override fun toString() = name

        companion object {
            @JvmField val WAIT_RESEND = State("WAIT_RESEND")
            @JvmField val READY_FOR_RESEND = State("READY_FOR_RESEND")
            @JvmField val WAIT_GET_CALL = State("WAIT_GET_CALL")
            @JvmField val READY_FOR_CALL = State("READY_FOR_CALL")
        }
    }

    private var timer: CountDownTimer? = null
    private var smsResent = false

    /** Setting a waiting state restarts the countdown. */
    var state: State = State.WAIT_RESEND
        set(value) {
            field = value
            listener.onStateChanged(value)
            // Ready states stop here, so nothing counts until a waiting state is assigned again.
            if (value == State.WAIT_RESEND || value == State.WAIT_GET_CALL) start()
        }

    val isWaitingForCall: Boolean
        get() = state == State.WAIT_GET_CALL

    /**
     * The initial value does not pass through the setter, so the first countdown is started here.
     */
    init {
        start()
    }

    /**
     * Starts the countdown of the current state; at its end a wait for the SMS offers to resend it
     * (or a call, once it was resent) and a wait for the call offers another call.
     */
    fun start() {
        timer?.cancel()
        // Captured so ticks and the finish report the state this countdown began in, even if state
        // changes to a ready state meanwhile.
        val waiting = state
        timer = object : CountDownTimer(WAIT_MILLIS, TICK_MILLIS) {
            override fun onTick(millisUntilFinished: Long) = listener.onStateTimerTick(millisUntilFinished, waiting)

            override fun onFinish() {
                // A WAIT_RESEND countdown ends in READY_FOR_RESEND before reset() and in
                // READY_FOR_CALL after it; a WAIT_GET_CALL countdown always ends in
                // READY_FOR_CALL.
                state = if (waiting == State.WAIT_RESEND && !smsResent) State.READY_FOR_RESEND else State.READY_FOR_CALL
            }
        }.start()
    }

    /**
     * Stops the countdown: the SMS was sent again, so the next wait ends with the offer of a call.
     */
    fun reset() {
        cancel()
        smsResent = true
    }

    fun cancel() {
        timer?.cancel()
        timer = null
    }

    interface StateListener {
        fun onStateChanged(state: State)
        fun onStateTimerTick(millisUntilFinished: Long, state: State)
    }

    companion object {
        const val WAIT_MILLIS = 60000L
        private const val TICK_MILLIS = 1000L
    }
}
