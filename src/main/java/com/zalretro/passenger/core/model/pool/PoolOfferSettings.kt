/*
 * A single mutable flag shared by the whole process, false at start.
 */
package com.zalretro.passenger.core.model.pool

object PoolOfferSettings {
    /** True while the ride-options sheet is resumed: a received pool offer must not switch screens then. */
    var isPoolOfferReceivedChangeScreenDisable: Boolean = false
}
