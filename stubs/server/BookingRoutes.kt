// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.net.URLDecoder
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * A dispatch stand-in: a booking creates the passenger's journey with a stand-in driver assigned;
 * the driver's side moves it on through [driverArrived], [pickUp] and [dropOff]. Also the seeded
 * address search and the votings of each journey.
 */
fun StubServer.bookingRoutes() {
    route("POST", "/bookings") { call ->
        val passenger = call.passenger
        val rideType = call.body.str("ride_type")
        if (rideType != "CLASSIC" && rideType != "POOL") throw ApiError(400, 2001, "Unknown ride type")
        val current = activeJourney(passenger.str("_id"))
        if (current != null) {
            // A classic ride still waiting for its driver may join its pool; anything else is refused.
            val group = current.getAsJsonObject("active_journey_passenger_group")
            val configuration = group.getAsJsonObject("configuration")
            if (rideType != "POOL" || group.str("journey_state") != "WAITING" || configuration.str("ride_type") != "CLASSIC"
                    || current.str("pool_id") == null) {
                throw ApiError(409, 2002, "You already have a ride")
            }
            configuration.addProperty("ride_type", "POOL")
            startLookup(current)
            return@route JsonObject().apply { add("journey", publicJourney(current)) }
        }
        val pickup = call.body.getAsJsonObject("pickup")?.getAsJsonObject("location")
                ?: throw ApiError(400, 2003, "Choose a pick-up point")
        val dropoff = call.body.getAsJsonObject("dropoff")?.getAsJsonObject("location")
        val time = call.body.get("future_ride_time")?.takeUnless { it.isJsonNull }?.asLong
        if (time != null && time <= System.currentTimeMillis()) throw ApiError(400, 2004, "The ride time must be in the future")
        val journey = createJourney(passenger, rideType, pickup, dropoff, time, call.body)
        if (time == null) startLookup(journey)
        JsonObject().apply { add("journey", publicJourney(journey)) }
    }
    route("GET", "/journeys/{id}/progress") { call ->
        val passengerId = call.passenger.str("_id")
        val id = call.params.getValue("id")
        val journey = if (id == "current") activeJourney(passengerId)
        else list("journeys").firstOrNull { it.str("_id") == id && it.str("passenger_id") == passengerId }
                ?: throw ApiError(404, 2005, "No such journey")
        JsonObject().apply {
            add("journey", journey?.let { publicJourney(it) } ?: JsonNull.INSTANCE)
            journey?.get("eta")?.let { add("eta", it) }
        }
    }
    route("GET", "/addresses") { call ->
        val query = URLDecoder.decode(call.query["query"].orEmpty(), "UTF-8").trim().lowercase()
        JsonObject().apply {
            add("addresses", JsonArray().apply {
                list("addresses").filter { it.str("name").orEmpty().lowercase().contains(query) }.forEach { add(it) }
            })
        }
    }
    route("GET", "/votings") { call ->
        val journey = activeJourney(call.passenger.str("_id"))
        val onBoard = journey?.getAsJsonObject("active_journey_passenger_group")?.str("journey_state") == "ON_BOARD"
        JsonObject().apply {
            add("votings", JsonArray().apply {
                if (onBoard) journey!!.getAsJsonArray("votings").map { it.asJsonObject }.filter { !it.has("vote") }
                        .forEach { add(it.deepCopy().apply { remove("vote") }) }
            })
        }
    }
    route("POST", "/votings/{id}/votes") { call ->
        val passengerId = call.passenger.str("_id")
        val voting = list("journeys").filter { it.str("passenger_id") == passengerId }
                .flatMap { it.getAsJsonArray("votings").map { v -> v.asJsonObject } }
                .firstOrNull { it.str("id") == call.params["id"] } ?: throw ApiError(404, 2101, "No such voting")
        val option = call.body.str("option")
        if (voting.getAsJsonArray("options").none { it.asString == option }) throw ApiError(400, 2102, "Choose one of the options")
        if (voting.has("vote")) throw ApiError(409, 2103, "You have already voted")
        voting.addProperty("vote", option)
        null
    }
}

/** The passenger's journey that has not ended, if any. */
fun StubServer.activeJourney(passengerId: String?): JsonObject? = list("journeys").lastOrNull {
    it.str("passenger_id") == passengerId && !isPrebook(it) &&
            it.getAsJsonObject("active_journey_passenger_group").str("journey_state") != "FINISHED"
}

/** A ride booked for a time still to come: its driver lookup starts later. */
fun isPrebook(journey: JsonObject): Boolean = journey.getAsJsonObject("active_journey_passenger_group")
        .getAsJsonObject("configuration").get("selected_params")?.asLong?.let { it > System.currentTimeMillis() } == true

/**
 * Creates a journey for the passenger; a ride now has the stand-in driver on the way, a ride for
 * later ([time]) holds no driver yet. [pickup] and
 * [dropoff] are `{"latitude","longitude"}`; [booking] keeps the payment, car and pricing, and the
 * passenger's payment method.
 */
fun StubServer.createJourney(passenger: JsonObject, rideType: String, pickup: JsonObject, dropoff: JsonObject?,
                             time: Long? = null, booking: JsonObject = JsonObject()): JsonObject {
    if (!state.has("journeys")) state.add("journeys", JsonArray())
    val id = "j" + (state.getAsJsonArray("journeys").size() + 1)
    val journey = JsonObject().apply {
        addProperty("_id", id)
        addProperty("passenger_id", passenger.str("_id"))
        addProperty("created_at", System.currentTimeMillis())
        booking.getAsJsonObject("pickup")?.str("name")?.let { addProperty("pickup_address", it) }
        booking.getAsJsonObject("dropoff")?.str("name")?.let { addProperty("dropoff_address", it) }
        // A pool needs a destination: rides with a drop-off may join one.
        if (dropoff != null) addProperty("pool_id", "pool-$id")
        if (time == null) add("driver", list("drivers").first())
        add("active_journey_passenger_group", JsonObject().apply {
            addProperty("state", "EN_ROUTE")
            addProperty("journey_state", "WAITING")
            add("configuration", JsonObject().apply {
                addProperty("ride_type", rideType)
                time?.let { addProperty("selected_params", it) }
                addProperty("payment_type", booking.str("payment") ?: "ONLINE")
                addProperty("car", booking.str("car") ?: "standard")
                booking.str("pricing")?.let { addProperty("pricing", it) }
            })
            add("pickup", pickup)
            dropoff?.let { add("dropoff", it) }
            add("estimates", estimates(pickup, dropoff))
            add("passengers", JsonArray().apply {
                add(JsonObject().apply {
                    add("passenger", publicPassenger(passenger))
                    booking.str("payment_id")?.let { addProperty("payment_id", it) }
                })
            })
        })
        add("votings", JsonArray().apply {
            list("voting_questions").forEachIndexed { index, question ->
                add(question.deepCopy().apply { addProperty("id", "$id-v${index + 1}") })
            }
        })
    }
    state.getAsJsonArray("journeys").add(journey)
    return journey
}

private fun StubServer.journey(id: String): JsonObject =
        list("journeys").first { it.str("_id") == id }

private fun JsonObject.group(): JsonObject = getAsJsonObject("active_journey_passenger_group")

/** The driver's side: the driver is at the pickup. */
fun StubServer.driverArrived(journeyId: String) = synchronized(this) {
    journey(journeyId).group().addProperty("state", "ARRIVED")
}

/** The driver's side: the passenger is on board; the ETA is the drop-off distance at 30 km/h. */
fun StubServer.pickUp(journeyId: String) = synchronized(this) {
    val journey = journey(journeyId)
    journey.group().addProperty("journey_state", "ON_BOARD")
    journey.group().remove("state")
    val from = journey.group().getAsJsonObject("pickup")
    val to = journey.group().getAsJsonObject("dropoff") ?: from
    journey.addProperty("eta", ceil(distanceKm(from, to) * 2).toInt())
}

/** The driver's side: the ride is over. */
fun StubServer.dropOff(journeyId: String) = synchronized(this) {
    journey(journeyId).group().addProperty("journey_state", "FINISHED")
    journey(journeyId).remove("eta")
}

fun distanceKm(from: JsonObject, to: JsonObject): Double {
    fun JsonObject.d(key: String) = get(key).asDouble
    val dLat = (to.d("latitude") - from.d("latitude")) * 111.32
    val dLng = (to.d("longitude") - from.d("longitude")) * 111.32 * cos(Math.toRadians(from.d("latitude")))
    return sqrt(dLat * dLat + dLng * dLng)
}

/** The journey as the app reads it: without the server's own keys. */
private fun publicJourney(journey: JsonObject): JsonElement =
        journey.deepCopy().apply { listOf("passenger_id", "votings", "eta").forEach { remove(it) } }
