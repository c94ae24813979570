/*
 * Hosts one help fragment, chosen from a boolean intent extra: the hints when it is true, and the
 * support entries otherwise, including when the extra is absent.
 */
package com.zalretro.passenger.ui.activity.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.help.HelpFragment
import com.zalretro.passenger.ui.fragment.help.HintsFragment

/**
 * Help: the support entries, or the app hints when started with [createHintsIntent].
 */
class HelpActivity : FragmentHost() {

    override val initToolbarAsBackAction: Boolean
        get() = true

    override val showBackButtonIfTopLevelScreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment that was shown, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            showFragment(if (intent.getBooleanExtra(EXTRA_HINTS, false)) HintsFragment() else HelpFragment())
        }
    }

    companion object {
        private const val EXTRA_HINTS = "hints"

        fun createHintsIntent(context: Context): Intent =
                Intent(context, HelpActivity::class.java).putExtra(EXTRA_HINTS, true)
    }
}
