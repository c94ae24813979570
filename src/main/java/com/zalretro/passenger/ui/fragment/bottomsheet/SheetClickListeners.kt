/*
 * Turns sheet taps into event-bus posts. One tap opens the pool sheet; the other sends a booking
 * action and then closes that sheet. Both listeners keep no state, so one instance serves every
 * view.
 */
package com.zalretro.passenger.ui.fragment.bottomsheet

import android.view.View
import com.zalretro.passenger.core.event.BookingEvents
import com.zalretro.passenger.core.event.RideEvents
import com.zalretro.passenger.ui.view.booking.BookingProgressEtaView
import de.greenrobot.event.EventBus

/** Opens the pool sheet. */
object TryPoolClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        EventBus.getDefault().post(RideEvents.PoolSheetToggled(true))
    }
}

/** Books the pool option of the open pool sheet, then closes it. */
object PplBookClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // The action is posted before the close, so it is queued ahead of the sheet closing.
        EventBus.getDefault().post(BookingEvents.ActionClicked())
        EventBus.getDefault().post(RideEvents.PoolSheetToggled(false))
    }
}

class EtaDelegate : BookingProgressEtaView.Delegate
