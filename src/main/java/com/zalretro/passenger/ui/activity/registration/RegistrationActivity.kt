package com.zalretro.passenger.ui.activity.registration

import com.zalretro.passenger.ui.activity.base.FragmentHost

/**
 * The sign-up flow.
 */
class RegistrationActivity : FragmentHost() {

    /**
     * Back one step of the flow; at the first step the flow closes.
     */
    fun navigateBack() {
        if (fragmentManager.backStackEntryCount > 0) fragmentManager.popBackStack() else finish()
    }
}
