/*
 * Ride-screen events; only the pool-sheet toggle carries data, its open state.
 */
package com.zalretro.passenger.core.event

/**
 * EventBus events of the ride in progress.
 */
object RideEvents {
    class CancelRequested
    class PoolSheetToggled(val isOpen: Boolean)
}
