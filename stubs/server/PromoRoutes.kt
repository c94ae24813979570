// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant

/**
 * Promo codes: adding a seeded code (unknown, expired, used up or already added codes are refused),
 * the passenger's codes with their usage, and one referral code per passenger.
 */
fun StubServer.promoRoutes() {
    route("GET", "/promocodes") { call ->
        val id = call.passenger.str("_id")
        val added = list("passenger_promo_codes").filter { it.str("passenger_id") == id }.map { it.str("code") }
        JsonObject().apply {
            add("all_promo_codes", JsonArray().apply {
                list("promo_codes").filter { it.str("code") in added }.forEach { add(it) }
            })
        }
    }
    route("POST", "/promocodes") { call ->
        val id = call.passenger.str("_id")
        val text = call.body.str("code").orEmpty().trim()
        val code = list("promo_codes").firstOrNull { it.str("code").equals(text, ignoreCase = true) }
                ?: throw ApiError(404, 2001, "This promo code does not exist")
        if (code.str("date_end")?.let { Instant.parse(it).isBefore(Instant.now()) } == true) {
            throw ApiError(400, 2002, "This promo code has expired")
        }
        if (list("passenger_promo_codes").any { it.str("passenger_id") == id && it.str("code") == code.str("code") }) {
            throw ApiError(409, 2004, "You have already added this promo code")
        }
        val stats = code.getAsJsonObject("stats")
        val applied = stats.get("applied_count").asInt
        if (applied >= code.get("usage_limit").asInt) throw ApiError(400, 2003, "This promo code has been used up")
        stats.addProperty("applied_count", applied + 1)
        state.getAsJsonArray("passenger_promo_codes").add(JsonObject().apply {
            addProperty("passenger_id", id)
            addProperty("code", code.str("code"))
        })
        JsonObject()
    }
    route("GET", "/promocodes/referral") { call ->
        val passenger = call.passenger
        val referrals = state.getAsJsonObject("referral_codes")
        val id = passenger.str("_id")!!
        if (!referrals.has(id)) {
            referrals.addProperty(id, (passenger.str("first_name").orEmpty().uppercase() + "-" + id.uppercase() + "-" + (1000 + referrals.size())))
        }
        JsonObject().apply {
            add("referral_promo_code", JsonObject().apply { addProperty("code", referrals.get(id).asString) })
        }
    }
}
