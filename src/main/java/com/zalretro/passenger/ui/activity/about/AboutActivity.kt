package com.zalretro.passenger.ui.activity.about

import android.support.v4.content.ContextCompat
import android.view.View
import com.zalretro.passenger.ui.activity.base.FragmentHost

/**
 * The about screens, with the legal pages.
 */
class AboutActivity : FragmentHost() {

    fun setBackgroundColorRes(colorRes: Int) {
        findViewById<View>(android.R.id.content)?.setBackgroundColor(ContextCompat.getColor(this, colorRes))
    }
}
