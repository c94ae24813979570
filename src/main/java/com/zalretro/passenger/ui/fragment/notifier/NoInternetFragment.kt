/*
 * No-connection notice that can be dismissed but not retried. A ConnectionEvent and the confirm
 * button lead to the same reset: the session is cleared and the host activity finishes.
 */
package com.zalretro.passenger.ui.fragment.notifier

import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.data.event.connection.ConnectionEvent

class NoInternetFragment : NotifierFragment() {

    override val isRetryable: Boolean
        get() {
            return false
        }

    override val isDismissible: Boolean
        get() {
            return true
        }

    override val iconResId: Int
        get() {
            return R.drawable.vector_common_failure
        }

    override val titleText: String
        get() = getString(R.string.cancel_no_internet_headline)

    override val contentText: String
        get() = getString(R.string.cancel_no_internet_message)

    override val confirmText: String
        get() = getString(R.string.generic_try_again)

    override val screenNameResId: Int
        get() {
            return R.string.anl_screen_no_internet
        }

    /**
     * Any ConnectionEvent triggers the reset; the event's content is not read.
     */
    fun onEvent(event: ConnectionEvent) {
        resetAndFinish()
    }

    override fun onConfirmClicked() {
        resetAndFinish()
    }

    private fun resetAndFinish() {
        SplytApplication.component().clearSession()
        getActivity()?.finish()
    }
}
