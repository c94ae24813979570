// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.util.UUID

/**
 * Sign-up (email or Facebook) and phone verification. A new passenger stays mid-registration
 * ("PHONE_VERIFICATION") until a code sent to the phone is confirmed. Codes are random, printed as
 * the SMS or call would carry them, and kept in [phoneCodes] by full number ("+447700900123").
 */
fun StubServer.registrationRoutes() {
    state.add("phone_codes", JsonObject())
    route("POST", "/signup") { call ->
        val email = call.body.str("email").orEmpty()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw ApiError(400, 1013, "Please enter a valid email")
        if (passenger(email) != null) throw ApiError(409, 1012, "An account with this email already exists")
        if (call.body.str("password").orEmpty().length < 6) throw ApiError(400, 1014, "Your password must have at least 6 characters.")
        val phone = validPhone(call.body.getAsJsonObject("phone"))
        val passenger = newPassenger(email).apply {
            addProperty("password", call.body.str("password"))
            add("primary_phone", phone)
            call.body.str("promo_code")?.let { addProperty("promo_code", it) }
        }
        sendCode(phone, "SMS")
        signIn(passenger)
    }
    route("POST", "/signup/facebook") { call ->
        val token = call.body.str("access_token")
        val account = list("facebook_accounts").firstOrNull { it.str("access_token") == token }
                ?: throw ApiError(401, 1003, "Facebook sign-in failed")
        if (list("passengers").any { it.str("facebook_token") == token || it.str("email") == account.str("email") }) {
            throw ApiError(409, 1015, "This Facebook account is already registered. Please log in.")
        }
        val passenger = newPassenger(account.str("email")!!).apply {
            addProperty("first_name", account.str("first_name"))
            addProperty("last_name", account.str("last_name"))
            addProperty("facebook_token", token)
        }
        signIn(passenger)
    }
    route("POST", "/phone/resend-sms") { call -> sendCode(registeringPhone(call), "SMS"); null }
    route("POST", "/phone/resend-call") { call -> sendCode(registeringPhone(call), "call"); null }
    route("POST", "/phone/verify") { call ->
        val phone = validPhone(call.body.getAsJsonObject("phone_number"))
        val number = fullNumber(phone)
        if (phoneCodes.str(number) == null || phoneCodes.str(number) != call.body.str("code")) {
            throw ApiError(400, 1010, "The code is not correct")
        }
        val passenger = registering(phone) ?: throw ApiError(404, 1016, "No registration is waiting for this number")
        phoneCodes.remove(number)
        passenger.addProperty("status", "ACTIVE")
        signIn(passenger)
    }
}

/** The last code sent to each number. */
val StubServer.phoneCodes: JsonObject
    get() = state.getAsJsonObject("phone_codes")

private val random = SecureRandom()

private fun StubServer.newPassenger(email: String): JsonObject = JsonObject().apply {
    addProperty("_id", UUID.randomUUID().toString())
    addProperty("email", email)
    addProperty("status", "PHONE_VERIFICATION")
    state.getAsJsonArray("passengers").add(this)
}

/** A dialling code of 1-3 digits and a national number of 6-12 digits. */
private fun validPhone(phone: JsonObject?): JsonObject {
    val code = phone?.str("country_code").orEmpty()
    val number = phone?.str("number").orEmpty()
    if (!Regex("\\d{1,3}").matches(code) || !Regex("\\d{6,12}").matches(number)) {
        throw ApiError(400, 1011, "Please enter a valid phone number")
    }
    return JsonObject().apply {
        addProperty("country_code", code)
        addProperty("number", number)
    }
}

private fun fullNumber(phone: JsonObject) = "+" + phone.str("country_code") + phone.str("number")

private fun StubServer.registering(phone: JsonObject): JsonObject? = list("passengers").firstOrNull {
    it.str("status") == "PHONE_VERIFICATION" && it.getAsJsonObject("primary_phone")?.let(::fullNumber) == fullNumber(phone)
}

/**
 * The phone of a registration: a signed-in passenger mid-registration gives (or changes) it here;
 * otherwise it must be the phone of a waiting registration.
 */
private fun StubServer.registeringPhone(call: StubServer.Call): JsonObject {
    val phone = validPhone(call.body.getAsJsonObject("phone_number"))
    val session = call.session
    if (session != null && session.str("status") == "PHONE_VERIFICATION") {
        session.add("primary_phone", phone)
    } else if (registering(phone) == null) {
        throw ApiError(404, 1016, "No registration is waiting for this number")
    }
    return phone
}

private fun StubServer.sendCode(phone: JsonObject, channel: String) {
    val code = String.format("%06d", random.nextInt(1000000))
    phoneCodes.addProperty(fullNumber(phone), code)
    println("$channel code for ${fullNumber(phone)}: $code")
}

