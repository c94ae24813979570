/*
 * A group model filled from JSON. It keeps two independent statuses, the phase in journeyState and
 * the detail in state, and each getter below tests only one of them.
 */
package com.zalretro.passenger.core.model.journey

import com.google.android.gms.maps.model.LatLng
import com.zalretro.passenger.core.entity.configuration.GroupConfiguration
import com.zalretro.passenger.data.model.user.Passenger

/**
 * The passengers who ride together from one pickup to one drop-off, and where their journey stands.
 */
class JourneyPassengerGroup {
    /** The detailed status: the driver on the way, arrived, or the group cancelled. */
    val state: PassengerGroupState? = null
    /** The journey phase. */
    val journeyState: State? = null
    val configuration: GroupConfiguration? = null
    val estimates: Journey.Estimates? = null
    val passengers: List<JourneyPassenger>? = null
    val pickup: LatLng? = null
    val dropoff: LatLng? = null
    /** Who cancelled the group, once it is cancelled. */
    val cancelledBy: CancelSide? = null

    /**
     * Null for a null or empty list; Journey uses this entry as the active passenger.
     */
    val firstJourneyPassenger: JourneyPassenger?
        get() = passengers?.firstOrNull()

    val firstPassenger: Passenger?
        get() = firstJourneyPassenger?.passenger

    /**
     * The same test as Journey.isActiveGroupInCancelableState, but on this group.
     */
    val isWaitingForDriver: Boolean
        get() = journeyState == State.WAITING

    /**
     * Reads the detailed state, because journeyState has no cancelled value.
     */
    val isCancelledState: Boolean
        get() = state == PassengerGroupState.CANCELED

    /**
     * pickup and dropoff are plain coordinates, so these two checks only test whether each is
     * present.
     */
    fun hasPickup(): Boolean = pickup != null

    fun hasDropoff(): Boolean = dropoff != null

    /** WAITING covers the driver coming and the driver having arrived. */
    enum class State { WAITING, ON_BOARD, FINISHED }

    enum class PassengerGroupState { EN_ROUTE, ARRIVED, CANCELED }

    enum class CancelSide { PASSENGER, DRIVER, DISPATCH, NO_SHOW }
}
