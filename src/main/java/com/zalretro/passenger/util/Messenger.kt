/*
 * Toasts use the application context, so they do not depend on a screen staying alive, and callers
 * may be on any thread.
 */
package com.zalretro.passenger.util

import android.widget.Toast
import com.zalretro.common.util.Dispatcher
import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication

/**
 * Short toasts, posted to the main thread.
 */
object Messenger {

    fun show(resId: Int) {
        Dispatcher.post { Toast.makeText(SplytApplication.get(), resId, Toast.LENGTH_SHORT).show() }
    }

    /** A toast of the generic error text. */
    fun reportError() = show(R.string.generic_error)
}
