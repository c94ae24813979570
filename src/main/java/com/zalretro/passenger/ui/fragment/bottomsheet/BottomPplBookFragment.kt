/*
 * Bottom sheet that stays persistent and can slide; each content refresh looks up its action
 * button and attaches the shared click listener.
 */
package com.zalretro.passenger.ui.fragment.bottomsheet

import android.widget.Button
import com.zalretro.passenger.R
import com.zalretro.passenger.core.event.RideEvents

class BottomPplBookFragment : BookingSheetFragment() {

    private var actionButton: Button? = null

    override fun getLayoutResId() = R.layout.fragment_ppl_book_bottom
    override fun isPersistent() = true
    override val isSlidable = true
    override val slideDirection = BookingSheetFragment.SlideDirection.BOTTOM

    override fun refreshContent() {
        super.refreshContent()
        actionButton = findView(R.id.fragment_ppl_book_bottom_action)
        actionButton?.setOnClickListener(PplBookClickListener)
    }

    @Suppress("unused")
    fun onEvent(event: RideEvents.PoolSheetToggled) {
        // An open toggle slides the sheet in and a closed toggle slides it out, with no other
        // event data used.
        if (event.isOpen) slideIn() else slideOut()
    }

}
