/*
 * Lets the old registration form register its listener with the host screen.
 */
package com.zalretro.passenger.ui.activity.old

/**
 * A host that tells the old registration form about the flow.
 */
interface RegistrationHost {
    fun setRegistrationListener(listener: OldRegistrationActivity.RegistrationListener?)
}
