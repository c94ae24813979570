// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The passenger's ride history (finished journeys, paged, newest first, with their fares), one
 * journey with its encoded route, and the prebooked journeys still to come, which may be cancelled.
 */
fun StubServer.rideRoutes() {
    route("GET", "/journeys/history") { call ->
        val offset = call.query["offset"]?.toIntOrNull() ?: 0
        val limit = call.query["limit"]?.toIntOrNull() ?: 50
        if (offset < 0 || limit !in 1..100) throw ApiError(400, 3001, "Invalid page")
        val history = journeysOf(call.passenger).filter { it.group().str("journey_state") == "FINISHED" }.asReversed()
        JsonObject().apply {
            add("history", JsonArray().apply { history.drop(offset).take(limit).forEach { add(historyItem(it)) } })
        }
    }
    route("GET", "/journeys/{id}") { call ->
        val journey = journeysOf(call.passenger).firstOrNull { it.str("_id") == call.params["id"] }
                ?: throw ApiError(404, 3002, "No such journey")
        JsonObject().apply {
            add("journey", historyItem(journey))
            addProperty("polyline", encodeRoute(listOfNotNull(journey.group().getAsJsonObject("pickup"),
                    journey.group().getAsJsonObject("dropoff"))))
        }
    }
    route("GET", "/prebooks") { call ->
        val now = System.currentTimeMillis()
        JsonObject().apply {
            add("list", JsonArray().apply {
                journeysOf(call.passenger).filter {
                    val time = it.group().getAsJsonObject("configuration").get("selected_params")?.asLong
                    time != null && time > now && it.group().str("journey_state") == "WAITING"
                }.forEach { add(historyItem(it)) }
            })
        }
    }
    route("POST", "/prebooks/{id}/cancel") { call ->
        val prebook = journeysOf(call.passenger).firstOrNull {
            it.str("_id") == call.params["id"] && it.group().getAsJsonObject("configuration").has("selected_params")
        } ?: throw ApiError(404, 3003, "No such prebooked ride")
        cancelPrebook(prebook.str("_id")!!)
        null
    }
}

/** Cancels a prebooked journey; one already cancelled or started is refused. */
fun StubServer.cancelPrebook(journeyId: String) = synchronized(this) {
    val group = list("journeys").first { it.str("_id") == journeyId }.group()
    if (group.str("state") == "CANCELED") throw ApiError(409, 3004, "This ride is already cancelled")
    if (group.str("journey_state") != "WAITING") throw ApiError(409, 3005, "This ride has already started")
    group.addProperty("state", "CANCELED")
    group.addProperty("journey_state", "FINISHED")
}

private fun StubServer.journeysOf(passenger: JsonObject) =
        if (state.has("journeys")) list("journeys").filter { it.str("passenger_id") == passenger.str("_id") } else emptyList()

private fun JsonObject.group(): JsonObject = getAsJsonObject("active_journey_passenger_group")

/** The journey as the app reads it, with its fare: 2.50 plus 1.50 a km in pence, none when cancelled. */
private fun historyItem(journey: JsonObject): JsonObject = journey.deepCopy().apply {
    listOf("passenger_id", "votings", "eta").forEach { remove(it) }
    val group = group()
    val to = group.getAsJsonObject("dropoff") ?: group.getAsJsonObject("pickup")
    val fare = if (group.str("state") == "CANCELED") 0 else 250 + (150 * km(group.getAsJsonObject("pickup"), to)).roundToInt()
    addProperty("price", fare)
    addProperty("currency_code", "GBP")
}

private fun km(from: JsonObject, to: JsonObject): Double {
    fun JsonObject.d(key: String) = get(key).asDouble
    val dLat = (to.d("latitude") - from.d("latitude")) * 111.32
    val dLng = (to.d("longitude") - from.d("longitude")) * 111.32 * cos(Math.toRadians(from.d("latitude")))
    return sqrt(dLat * dLat + dLng * dLng)
}

/** The standard encoded-polyline format of the points. */
fun encodeRoute(points: List<JsonObject>): String {
    val out = StringBuilder()
    var lastLat = 0
    var lastLng = 0
    fun put(delta: Int) {
        var value = if (delta < 0) (delta shl 1).inv() else delta shl 1
        while (value >= 0x20) {
            out.append(((0x20 or (value and 0x1f)) + 63).toChar())
            value = value shr 5
        }
        out.append((value + 63).toChar())
    }
    points.forEach {
        val lat = (it.get("latitude").asDouble * 1e5).roundToInt()
        val lng = (it.get("longitude").asDouble * 1e5).roundToInt()
        put(lat - lastLat)
        put(lng - lastLng)
        lastLat = lat
        lastLng = lng
    }
    return out.toString()
}
