/*
 * Base for ride-cancel confirmations. onCreate reads CancelRideArgs (fee and currency code) before
 * the base onCreate runs, and subclasses read them through getData. Confirming sets result 525 on
 * the fragment host, finishes it and tracks the cancel event. A journey state change that leaves
 * the active group not cancelable closes the screen.
 */
package com.zalretro.passenger.ui.fragment.notifier.cancel

import android.os.Bundle
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.data.event.JourneyEvent
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.fragment.notifier.NotifierFragment
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

abstract class CancelRideFragment : NotifierFragment() {

    private var args: CancelRideArgs? = null

    /**
     * Never null. Before onCreate fills args, it returns defaults: fee 0 and no currency
     * code.
     */
    protected fun getData(): CancelRideArgs {
        return args ?: CancelRideArgs()
    }

    override val screenNameResId: Int
        get() = R.string.anl_screen_cancel_ride

    override val retryEventResId: Int
        get() = R.string.anl_event_cancel_cancel_ride

    override val isRetryable: Boolean
        get() = true

    override val isDismissible: Boolean
        get() = true

    override val iconResId: Int
        get() = R.drawable.vector_common_failure

    override fun onCreate(savedInstanceState: Bundle?) {
        // Every parameter of CancelRideArgs has a default, so Kotlin gives it the no-arg
        // constructor that newInstance needs. That default is kept only when the arguments yield
        // nothing.
        var args: CancelRideArgs? = CancelRideArgs::class.java.newInstance()
        val read = ArgumentReader.read<CancelRideArgs>(getArguments())
        args = if (read == null) args else read
        if (args == null) {
            Logger.warn("Data was null")
            closeFragment()
            args = CancelRideArgs::class.java.newInstance()
        }
        // this.args is the field; the local of the same name is assigned to it.
        this.args = args
        super.onCreate(savedInstanceState)
    }

    override fun onConfirmClicked() {
        val host = fragmentHost
        // With a null host, nothing is set or finished, but the event is still tracked.
        host?.setResult(525)
        host?.finish()
        AnalyticsTracker.trackEvent(R.string.anl_event_cancel_ride)
    }

    fun onEvent(event: JourneyEvent.StateChanged) {
        val journey = event.getJourney()
        // A null journey leaves the screen open. A change to a non-cancelable group closes it even
        // if the user has not answered.
        if (journey != null && !journey.isActiveGroupInCancelableState) {
            closeFragment()
        }
    }

    class CancelRideArgs(
        val fee: Int = 0,
        val currencyCode: String? = null
    ) : NotifierUserActivity.FragmentData()
}
