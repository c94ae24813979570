// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Pool offers between two passengers: one sends an offer to a match, the other accepts or rejects
 * it, the sender may cancel it while it is pending. Matches carry the mutual friends (the friends
 * both passengers have in "friendships") and the pool estimate.
 */
fun StubServer.poolRoutes() {
    route("POST", "/matching") { call ->
        val me = call.passenger
        val pickup = call.body.getAsJsonObject("pickup")?.getAsJsonObject("location")
                ?: throw ApiError(400, 2003, "Choose a pick-up point")
        val dropoff = call.body.getAsJsonObject("dropoff")?.getAsJsonObject("location")
        val km = dropoff?.let { distanceKm(pickup, it) } ?: 0.0
        JsonObject().apply {
            add("classic", JsonObject().apply {
                add("driver", publicPassenger(list("drivers").first()))
                addProperty("price", "£%.2f".format(java.util.Locale.US, 3.0 + km * 1.5))
                addProperty("arrival", state.getAsJsonObject("pool").get("pickup_eta").asInt)
                addProperty("travel", kotlin.math.ceil(km * 2).toInt())
            })
            // A pool needs a destination.
            add("matches", JsonArray().apply {
                if (dropoff != null) list("passengers").filter { poolCandidate(me, it) }.forEach { add(match(me, it)) }
            })
            addProperty("payment_on_board_allowed", paymentOnBoardAllowed)
        }
    }
    route("POST", "/pool/offers") { call ->
        val me = call.passenger
        val to = list("passengers").firstOrNull { it.str("_id") == call.body.str("match_id") && poolCandidate(me, it) }
                ?: throw ApiError(404, 3001, "This passenger is no longer looking for a pool")
        JsonObject().apply { add("offer", publicOffer(sendPoolOffer(me, to))) }
    }
    route("GET", "/pool/offers/received") { call ->
        val me = call.passenger
        JsonObject().apply {
            add("offers", JsonArray().apply {
                offers().filter { it.str("to") == me.str("_id") && it.str("state") == "PENDING" }.forEach { offer ->
                    add(JsonObject().apply {
                        add("offer", publicOffer(offer))
                        add("match", match(me, list("passengers").first { it.str("_id") == offer.str("from") }))
                    })
                }
            })
        }
    }
    route("GET", "/pool/offers/{id}") { call ->
        val id = call.passenger.str("_id")
        val offer = offer(call.params.getValue("id"))?.takeIf { it.str("from") == id || it.str("to") == id }
                ?: throw ApiError(404, 3002, "No such offer")
        JsonObject().apply { add("offer", publicOffer(offer)) }
    }
    route("POST", "/pool/offers/respond") { call ->
        val offer = offer(call.body.getAsJsonObject("offer")?.str("id"))
                ?.takeIf { it.str("to") == call.passenger.str("_id") } ?: throw ApiError(404, 3002, "No such offer")
        val state = when (call.body.str("action")) {
            "ACCEPT" -> "ACCEPTED"
            "REJECT" -> "REJECTED"
            else -> throw ApiError(400, 3003, "Accept or reject the offer")
        }
        if (offer.str("state") != "PENDING") throw ApiError(409, 3004, "This offer has already ended")
        offer.addProperty("state", state)
        JsonObject().apply { add("offer", publicOffer(offer)) }
    }
    route("POST", "/pool/offers/cancel") { call ->
        val offer = offer(call.body.getAsJsonObject("offer")?.str("id"))
                ?.takeIf { it.str("from") == call.passenger.str("_id") } ?: throw ApiError(404, 3002, "No such offer")
        when (offer.str("state")) {
            "PENDING" -> offer.addProperty("state", "CANCELLED")
            "CANCELLED" -> throw ApiError(400, 1008, "This offer was already cancelled", JsonObject().apply {
                add("prebook_error", JsonObject().apply { addProperty("error", 400); addProperty("code", 1008) })
            })
            else -> throw ApiError(409, 3004, "This offer has already ended")
        }
        null
    }
}

/** Whether [other] may get a pool offer from [me]: someone else with no ride and no pending offer between them. */
private fun StubServer.poolCandidate(me: JsonObject, other: JsonObject): Boolean =
        other.str("_id") != me.str("_id") && activeJourney(other.str("_id")) == null && offers().none {
            it.str("state") == "PENDING" && setOf(it.str("from"), it.str("to")) == setOf(me.str("_id"), other.str("_id"))
        }

private fun StubServer.offers(): List<JsonObject> {
    if (!state.has("pool_offers")) state.add("pool_offers", JsonArray())
    return list("pool_offers")
}

private fun StubServer.offer(id: String?): JsonObject? = offers().firstOrNull { it.str("_id") == id }

/** The offer as the app reads it, with the milliseconds left to answer it. */
fun publicOffer(offer: JsonObject) = JsonObject().apply {
    addProperty("id", offer.str("_id"))
    addProperty("state", offer.str("state"))
    addProperty("time_left", maxOf(0L, offer.get("expires_at").asLong - System.currentTimeMillis()))
}

/** The other passenger as a match for [me]: the public passenger, the mutual friends and the pool estimate. */
fun StubServer.match(me: JsonObject, other: JsonObject): JsonObject {
    val friendships = state.getAsJsonObject("friendships")
    fun friendsOf(p: JsonObject) = friendships.getAsJsonArray(p.str("_id"))?.map { it.asString }.orEmpty()
    val mutual = friendsOf(me).intersect(friendsOf(other).toSet())
    val pool = state.getAsJsonObject("pool")
    return publicPassenger(other).apply {
        add("mutual_friends", JsonObject().apply {
            addProperty("total", mutual.size)
            add("friends", JsonArray().apply {
                list("social_friends").filter { it.str("_id") in mutual }.forEach {
                    add(it.deepCopy().apply { addProperty("profile_photo_url", url + it.str("profile_photo_url")) })
                }
            })
        })
        add("estimates", JsonObject().apply {
            add("pool_estimate", JsonObject().apply {
                addProperty("saving_percent", pool.get("saving_percent").asFloat)
                addProperty("pickup_eta", pool.get("pickup_eta").asInt)
            })
        })
    }
}

/** Creates a pending offer from [from] to [to]; the other passenger's side in tests. */
fun StubServer.sendPoolOffer(from: JsonObject, to: JsonObject): JsonObject = synchronized(this) {
    val offer = JsonObject().apply {
        addProperty("_id", "o" + (offers().size + 1))
        addProperty("from", from.str("_id"))
        addProperty("to", to.str("_id"))
        addProperty("state", "PENDING")
        addProperty("expires_at", System.currentTimeMillis() + state.getAsJsonObject("pool").get("offer_timeout_ms").asLong)
    }
    state.getAsJsonArray("pool_offers").add(offer)
    offer
}

/** The state of the offer: PENDING, ACCEPTED, REJECTED or CANCELLED. */
fun StubServer.poolOfferState(id: String): String? = synchronized(this) { offer(id)?.str("state") }

/** The other passenger answers the offer; the other passenger's side in tests. */
fun StubServer.answerPoolOffer(id: String, accept: Boolean) = synchronized(this) {
    offer(id)!!.addProperty("state", if (accept) "ACCEPTED" else "REJECTED")
}
