package stubs.server

import com.google.gson.JsonObject

/**
 * The signed-in passenger's profile.
 */
fun StubServer.profileRoutes() {
    route("GET", "/passenger") { call ->
        JsonObject().apply { add("passenger", publicPassenger(call.passenger)) }
    }
}
