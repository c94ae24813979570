/*
 * Driver-cancelled notice: it gives NotifierFragment the title, message, button label, failure
 * icon and analytics ids to render and track. Confirming opens the booking screen and then closes
 * this fragment.
 */
package com.zalretro.passenger.ui.fragment.notifier

import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.booking.BookingActivity

class DriverCancelledFragment : NotifierFragment() {

    override val contentText: String
        get() = getString(R.string.cancel_driver_cancelled_message)

    override val titleText: String
        get() = getString(R.string.cancel_driver_cancelled_title)

    override val confirmText: String
        get() = getString(R.string.cancel_driver_cancelled_button_try_again)

    override val screenNameResId: Int
        get() {
            return R.string.anl_screen_journey_canceled
        }

    /**
     * The id is not -1, so NotifierFragment tracks it when back is pressed.
     */
    override val retryEventResId: Int
        get() {
            return R.string.anl_screen_journey_canceled_retry
        }

    override val iconResId: Int
        get() {
            return R.drawable.vector_common_failure
        }

    override fun onConfirmClicked() {
        BookingActivity.start(activity)
        closeFragment()
    }
}
