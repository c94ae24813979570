// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64

/**
 * The signed-in passenger's profile: read it, update the sent fields (a new password needs the old
 * one, an email must be free), keep an uploaded photo and serve it, and link a Facebook account.
 */
fun StubServer.profileRoutes() {
    route("GET", "/passenger") { call ->
        JsonObject().apply { add("passenger", publicPassenger(call.passenger)) }
    }
    route("POST", "/passenger") { call ->
        val passenger = call.passenger
        val body = call.body
        body.str("email")?.let { email ->
            if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw ApiError(400, 1043, "This email is not valid")
            if (list("passengers").any { it !== passenger && it.str("email").equals(email, ignoreCase = true) }) {
                throw ApiError(409, 1041, "This email is already in use")
            }
        }
        body.getAsJsonObject("password")?.let { password ->
            if (password.str("old_password") != passenger.str("password")) throw ApiError(403, 1040, "The current password is wrong")
            if (password.str("new_password").orEmpty().length < 6) throw ApiError(400, 1044, "The new password is too short")
        }
        listOf("first_name", "last_name", "email", "gender").forEach { key -> body.str(key)?.let { passenger.addProperty(key, it) } }
        body.getAsJsonObject("password")?.let { passenger.addProperty("password", it.str("new_password")) }
        body.str("profile_picture")?.let { photo ->
            val photos = state.getAsJsonObject("photos") ?: JsonObject().also { state.add("photos", it) }
            val id = passenger.str("_id")
            photos.addProperty(id, photo)
            passenger.addProperty("profile_photo_url", "${url}passenger/$id/photo?v=${photo.hashCode()}")
        }
        null
    }
    route("GET", "/passenger/{id}/photo") { call ->
        state.getAsJsonObject("photos")?.str(call.params.getValue("id"))?.let { Base64.getDecoder().decode(it) }
                ?: throw ApiError(404, 404, "No photo")
    }
    route("POST", "/passenger/facebook") { call ->
        val token = call.body.str("access_token") ?: throw ApiError(400, 1045, "No Facebook token")
        if (list("passengers").any { it !== call.passenger && it.str("facebook_token") == token }) {
            throw ApiError(409, 1046, "This Facebook account is linked to another passenger")
        }
        call.passenger.addProperty("facebook_token", token)
        call.passenger.add("flags", (call.passenger.getAsJsonObject("flags") ?: JsonObject()).apply { addProperty("facebook_linked", true) })
        null
    }
}

/**
 * The fields of a multipart form as one JSON body: a `data` part's JSON fields, and each file part
 * as Base64 under its name. Null for a body that is not a multipart form.
 */
fun multipartBody(contentType: String?, raw: ByteArray): JsonObject? {
    val boundary = contentType?.takeIf { it.startsWith("multipart/form-data") }?.substringAfter("boundary=", "")
            ?.takeIf { it.isNotEmpty() } ?: return null
    val body = JsonObject()
    // ISO-8859-1 keeps each byte as one char, so file bytes survive the split.
    String(raw, Charsets.ISO_8859_1).split("--$boundary").drop(1).filterNot { it.startsWith("--") }.forEach { part ->
        val headers = part.substringBefore("\r\n\r\n")
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@forEach
        if ("filename=" in headers) {
            body.addProperty(name, Base64.getEncoder().encodeToString(content.toByteArray(Charsets.ISO_8859_1)))
        } else {
            val json = JsonParser.parseString(String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
            if (json.isJsonObject) json.asJsonObject.entrySet().forEach { body.add(it.key, it.value) } else body.add(name, json)
        }
    }
    return body
}
