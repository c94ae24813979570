/*
 * A pool estimate whose saving can be shown as a whole percentage.
 */
package com.zalretro.passenger.core.model.journey

/**
 * The pool saving against classic and the pickup ETA.
 */
class PoolEstimate : Estimate() {
    val savingPercent: Float? = null
    val pickupEta: Int? = null

    /**
     * Truncates the saving: 23.8 gives "23%" or "23", and a null saving gives "0".
     */
    fun getSavingsPercentString(withPercentSign: Boolean): String =
            (savingPercent ?: 0f).toInt().toString() + if (withPercentSign) "%" else ""
}
