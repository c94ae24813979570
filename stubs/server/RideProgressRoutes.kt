// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

import com.google.gson.JsonObject

/**
 * The ride in progress: the driver lookup of a booking (classic or pool, a pool lookup converted to
 * classic), the cancel fee and cancelling, and the outstanding payins they leave. The stand-in's own calls
 * [assignDriver], [driverCancel] and [noShow] play the dispatch and the driver's side.
 */
fun StubServer.rideProgressRoutes() {
    route("POST", "/pool/lookup/convert-to-classic") { call ->
        val journey = activeJourney(call.passenger.str("_id"))
        val configuration = journey?.group()?.getAsJsonObject("configuration")
        if (journey?.str("lookup_state") != "SEARCHING" || configuration?.str("ride_type") != "POOL") {
            throw ApiError(409, 1027, "There is no pool search to convert")
        }
        configuration.addProperty("ride_type", "CLASSIC")
        val selected = call.body.getAsJsonObject("configuration")?.get("selected_params")
        if (selected != null && !selected.isJsonNull) configuration.add("selected_params", selected)
        null
    }
    route("GET", "/journeys/{id}/cancel-details") { call ->
        val journey = ownJourney(call.passenger.str("_id"), call.params.getValue("id"))
        if (journey.group().str("journey_state") != "WAITING") throw ApiError(409, 2201, "This ride can no longer be cancelled")
        JsonObject().apply {
            addProperty("fee", cancelFee(journey))
            addProperty("currency_code", fees().str("currency_code"))
        }
    }
    route("POST", "/journeys/{id}/cancel") { call ->
        val journey = ownJourney(call.passenger.str("_id"), call.params.getValue("id"))
        if (journey.group().str("journey_state") != "WAITING") throw ApiError(409, 2201, "This ride can no longer be cancelled")
        val fee = cancelFee(journey)
        endJourney(journey, "PASSENGER")
        if (fee > 0) addPayin(journey, fee)
        JsonObject().apply { add("journey", journey.deepCopy().apply { listOf("passenger_id", "votings", "eta").forEach { remove(it) } }) }
    }
}

private fun JsonObject.group(): JsonObject = getAsJsonObject("active_journey_passenger_group")

private fun StubServer.fees(): JsonObject = state.getAsJsonObject("ride_fees")

private fun StubServer.ownJourney(passengerId: String?, id: String): JsonObject =
        list("journeys").firstOrNull { it.str("_id") == id && it.str("passenger_id") == passengerId }
                ?: throw ApiError(404, 2005, "No such journey")

/** Cancelling is free while the driver is still being looked for. */
private fun StubServer.cancelFee(journey: JsonObject): Int =
        if (journey.str("lookup_state") == "SEARCHING") 0 else fees().get("cancellation_fee").asInt

private fun endJourney(journey: JsonObject, cancelledBy: String) {
    journey.group().addProperty("journey_state", "FINISHED")
    journey.group().addProperty("state", "CANCELED")
    journey.group().addProperty("cancelled_by", cancelledBy)
}

/** A journey has one payin: a fee replaces what it held. */
private fun StubServer.addPayin(journey: JsonObject, amount: Int) {
    if (!state.has("payins")) state.add("payins", com.google.gson.JsonArray())
    state.getAsJsonArray("payins").removeAll { it.asJsonObject.str("journey_id") == journey.str("_id") }
    state.getAsJsonArray("payins").add(JsonObject().apply {
        addProperty("journey_id", journey.str("_id"))
        addProperty("passenger_id", journey.str("passenger_id"))
        addProperty("amount", amount)
        addProperty("currency_code", fees().str("currency_code"))
        addProperty("status", "outstanding")
    })
}

/** A booking's journey waits for the dispatch to find it a driver; its cancel fee is set now. */
fun StubServer.startLookup(journey: JsonObject) {
    journey.addProperty("lookup_state", "SEARCHING")
    journey.group().getAsJsonObject("configuration").addProperty("cancellation_fee", fees().get("cancellation_fee").asInt)
}

/**
 * The dispatch: the first driver who drives no other journey takes the passenger's searching
 * journey; without a free driver the lookup fails and the journey ends. Returns whether a driver was found.
 */
fun StubServer.assignDriver(passengerId: String): Boolean = synchronized(this) {
    val journey = activeJourney(passengerId)?.takeIf { it.str("lookup_state") == "SEARCHING" }
            ?: throw IllegalStateException("No driver search for $passengerId")
    val busy = list("journeys").filter { it !== journey && it.str("lookup_state") != "SEARCHING"
            && it.group().str("journey_state") != "FINISHED" }.mapNotNull { it.getAsJsonObject("driver")?.str("_id") }
    val driver = list("drivers").firstOrNull { it.str("_id") !in busy }
    if (driver == null) {
        journey.addProperty("lookup_state", "FAILED")
        journey.remove("driver")
        endJourney(journey, "DISPATCH")
        return false
    }
    journey.add("driver", driver)
    journey.addProperty("lookup_state", "FOUND")
    true
}

/** The driver's side: the driver cancels the ride. */
fun StubServer.driverCancel(journeyId: String) = synchronized(this) {
    endJourney(list("journeys").first { it.str("_id") == journeyId }, "DRIVER")
}

/** The driver's side: the passenger did not show up; the no-show fee is charged as a payin. */
fun StubServer.noShow(journeyId: String) = synchronized(this) {
    val journey = list("journeys").first { it.str("_id") == journeyId }
    endJourney(journey, "NO_SHOW")
    addPayin(journey, fees().get("no_show_fee").asInt)
}

/**
 * A ride's estimates from its straight-line length: the classic fare (£2.50 plus £1.50 a km, in
 * pence) and the pool saving; the driver reaches the pick-up in 4 minutes.
 */
fun estimates(pickup: JsonObject, dropoff: JsonObject?): JsonObject {
    fun JsonObject.d(key: String) = get(key).asDouble
    val km = dropoff?.let { Math.hypot((it.d("latitude") - pickup.d("latitude")) * 111.32, (it.d("longitude") - pickup.d("longitude")) * 69.6) } ?: 0.0
    return JsonObject().apply {
        add("classic_estimate", JsonObject().apply {
            add("price_range", JsonObject().apply { addProperty("upper", 250 + (km * 150).toInt()) })
            addProperty("currency_code", "GBP")
        })
        add("pool_estimate", JsonObject().apply {
            addProperty("saving_percent", 25.0)
            addProperty("pickup_eta", 4)
        })
    }
}
