/*
 * Shows the about page first, swaps in the legal or feedback page when its fragments call in, and
 * lets them recolour the status bar and the screen background.
 */
package com.zalretro.passenger.ui.activity.about

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.info.AboutFragment
import com.zalretro.passenger.ui.fragment.info.FeedbackFragment
import com.zalretro.passenger.ui.fragment.info.LegalFragment

/**
 * About the app, with its legal pages and the feedback form.
 */
class AboutActivity : FragmentHost() {

    override val layoutId: Int
        get() = R.layout.activity_generic_fragment_toolbar

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the page that was shown, so the first
        // page is added only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(AboutFragment())
        }
    }

    fun showLegal() {
        showFragment(LegalFragment())
    }

    fun showFeedback() {
        showFragment(FeedbackFragment())
    }

    fun updateStatusBarColour(colorRes: Int) {
        window.statusBarColor = ContextCompat.getColor(this, colorRes)
    }

    fun setBackgroundColorRes(colorRes: Int) {
        // android.R.id.content is the root of the activity's content, so the colour shows wherever
        // a page leaves its background open.
        findViewById<View>(android.R.id.content)?.setBackgroundColor(ContextCompat.getColor(this, colorRes))
    }
}
