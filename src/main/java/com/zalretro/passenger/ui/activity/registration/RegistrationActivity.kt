package com.zalretro.passenger.ui.activity.registration

import com.zalretro.passenger.ui.activity.base.FragmentHost

/**
 * The sign-up flow.
 */
class RegistrationActivity : FragmentHost()
