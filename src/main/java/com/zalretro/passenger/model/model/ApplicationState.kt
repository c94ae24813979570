/*
 * An eagerly created singleton; getInstance always returns the same object, whose mutable flag
 * starts false and is shared without locking.
 */
package com.zalretro.passenger.model.model

/**
 * The app-wide state that the startup steps share.
 */
class ApplicationState private constructor() {

    /** The server's configuration says the passenger's area is out of service. */
    var isOutOfService: Boolean = false

    companion object {
        private val instance = ApplicationState()

        fun getInstance(): ApplicationState = instance
    }
}
