/*
 * A payload-free event class whose type alone signals an ETA update.
 */
package com.zalretro.passenger.core.event

object EtaEvents {
    class EtaUpdated
}
