/*
 * Lets a registration step hand its listener to the host, or pass null to remove it.
 */
package com.zalretro.passenger.ui.activity.registration

/**
 * A host that tells the current registration step's listener about the flow.
 */
interface RegistrationHost {
    fun setRegistrationListener(listener: RegistrationActivity.RegistrationListener?)
}
