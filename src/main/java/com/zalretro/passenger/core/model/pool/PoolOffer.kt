/*
 * An offer model parsed from JSON; state stays a raw string, so compare it against the listed
 * names.
 */
package com.zalretro.passenger.core.model.pool

/**
 * An offer to share a ride, sent by one passenger to another, who accepts or rejects it before it
 * times out.
 */
class PoolOffer {
    val id: String? = null

    /** The milliseconds left to answer the offer. */
    val timeLeft: Long? = null

    /** The offer's state on the server: PENDING, ACCEPTED, REJECTED or CANCELLED. */
    val state: String? = null

    /**
     * Action and Response both pair accept with reject, while EndReason adds the timeout and
     * cancellation outcomes.
     */
    enum class Action { ACCEPT, REJECT }

    enum class Response { ACCEPTED, REJECTED }

    /** Why an offer screen ended. */
    enum class EndReason { ACCEPTED, REJECTED, TIMEOUT, CANCELLED }
}
