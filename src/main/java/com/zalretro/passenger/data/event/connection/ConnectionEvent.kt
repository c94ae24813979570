package com.zalretro.passenger.data.event.connection

/**
 * The device's connectivity changed.
 */
class ConnectionEvent
