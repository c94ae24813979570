package com.zalretro.passenger.model.model

/**
 * The app-wide state that the startup steps share.
 */
class ApplicationState private constructor() {

    companion object {
        private val instance = ApplicationState()

        fun getInstance(): ApplicationState = instance
    }
}
