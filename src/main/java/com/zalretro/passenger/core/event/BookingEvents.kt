/*
 * Marker classes with no payload; subscribers react to the event type alone.
 */
package com.zalretro.passenger.core.event

/**
 * EventBus events of the booking sheets.
 */
object BookingEvents {
    class ActionClicked
    class RefreshRequested
    class PillUpdated
    class GpsAlignChanged
    class SheetShown
}
