// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID

/**
 * The passenger's payment methods (kept in the passenger as `payment_methods`), the partner flags, and
 * the outstanding payins of journeys with their charge to a method.
 */
fun StubServer.paymentRoutes() {
    route("GET", "/partner") { _ ->
        JsonObject().apply { add("partner", state.getAsJsonObject("partner")) }
    }
    route("POST", "/payment-methods") { call ->
        val number = call.body.str("card_number").orEmpty()
        if (!number.matches(Regex("[0-9]{12,19}")) || !luhn(number)) throw ApiError(400, 1021, "The card number is not valid")
        if (call.body.str("cvc")?.matches(Regex("[0-9]{3,4}")) != true) throw ApiError(400, 1021, "The security code is not valid")
        val expiry = Regex("(0[1-9]|1[0-2])/([0-9]{2})").matchEntire(call.body.str("expiry").orEmpty())
                ?.let { YearMonth.of(2000 + it.groupValues[2].toInt(), it.groupValues[1].toInt()) }
                ?: throw ApiError(400, 1021, "The expiry date is not valid")
        if (expiry.isBefore(YearMonth.now())) throw ApiError(400, 1022, "The card has expired")
        val postCode = call.body.str("post_code")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, 1021, "The post code is missing")
        val method = JsonObject().apply {
            addProperty("_id", "pm-" + UUID.randomUUID().toString().take(8))
            addProperty("type", "card")
            add("info", JsonObject().apply {
                addProperty("last_four_digits", number.takeLast(4))
                cardBrand(number)?.let { addProperty("card_type", it) }
                addProperty("expiry_date", expiry.atDay(1).toString())
                addProperty("post_code", postCode)
            })
            addProperty("created", LocalDate.now().toString())
        }
        paymentMethods(call.passenger).add(method)
        JsonObject().apply { add("payment_method", method) }
    }
    route("DELETE", "/payment-methods/{id}") { call ->
        val methods = paymentMethods(call.passenger)
        val method = methods.map { it.asJsonObject }.firstOrNull { it.str("_id") == call.params["id"] }
                ?: throw ApiError(404, 1023, "No such payment method")
        val usedByPrebook = listOrEmpty("prebooks").any {
            it.str("passenger_id") == call.passenger.str("_id") && it.str("payment_method_id") == method.str("_id")
        }
        if (usedByPrebook) throw ApiError(409, 1020, "This payment method is used by a prebooked ride")
        methods.remove(method)
        null
    }
    route("GET", "/journeys/{id}/payin") { call ->
        JsonObject().apply { add("payin", payin(call)) }
    }
    route("POST", "/journeys/{id}/payin") { call ->
        val payin = payin(call)
        if (payin.str("status") == "paid") throw ApiError(409, 1031, "This ride is already paid")
        val method = paymentMethods(call.passenger).map { it.asJsonObject }
                .firstOrNull { it.str("_id") == call.body.str("payment_method_id") }
                ?: throw ApiError(404, 1023, "No such payment method")
        val expiry = method.getAsJsonObject("info")?.str("expiry_date")?.let { YearMonth.from(LocalDate.parse(it)) }
        if (expiry == null || expiry.isBefore(YearMonth.now())) throw ApiError(402, 1030, "The payment was declined")
        payin.addProperty("status", "paid")
        payin.addProperty("payment_method_id", method.str("_id"))
        JsonObject().apply { add("payin", payin) }
    }
}

private fun StubServer.listOrEmpty(name: String): List<JsonObject> =
        state.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

private fun StubServer.payin(call: StubServer.Call): JsonObject =
        listOrEmpty("payins").firstOrNull { it.str("journey_id") == call.params["id"] && it.str("passenger_id") == call.passenger.str("_id") }
                ?: throw ApiError(404, 1032, "No payment for this ride")

private fun paymentMethods(passenger: JsonObject): JsonArray =
        passenger.getAsJsonArray("payment_methods") ?: JsonArray().also { passenger.add("payment_methods", it) }

private fun luhn(number: String): Boolean = number.reversed().mapIndexed { i, c ->
    val d = c - '0'
    if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
}.sum() % 10 == 0

private fun cardBrand(number: String): String? = when {
    number.startsWith("4") -> "visa"
    number.take(2).toInt() in 51..55 -> "mastercard"
    else -> null
}
