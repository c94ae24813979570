package stubs.server

import com.google.gson.JsonObject

/**
 * The app configuration: whether the passenger's area is in service, kept in state under "config".
 */
fun StubServer.configRoutes() {
    route("GET", "/config") { _ ->
        JsonObject().apply {
            addProperty("out_of_service", outOfService)
            add("car_options", state.getAsJsonObject("config").get("car_options"))
            add("pricing_options", state.getAsJsonObject("config").get("pricing_options"))
        }
    }
}

/** Whether the passenger's area is out of service; a test may change it. */
var StubServer.outOfService: Boolean
    get() = state.getAsJsonObject("config").get("out_of_service").asBoolean
    set(value) = state.getAsJsonObject("config").addProperty("out_of_service", value)
