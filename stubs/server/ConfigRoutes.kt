// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

/**
 * The app configuration, kept in state under "config": whether the passenger's area is in service,
 * the partner's cars, pricings and settings, and on-board payment as the partner's flags allow it.
 */
fun StubServer.configRoutes() {
    route("GET", "/config") { _ ->
        state.getAsJsonObject("config").deepCopy().apply { addProperty("allow_payment_on_board", paymentOnBoardAllowed) }
    }
}

/** Whether the passenger's area is out of service; a test may change it. */
var StubServer.outOfService: Boolean
    get() = state.getAsJsonObject("config").get("out_of_service").asBoolean
    set(value) = state.getAsJsonObject("config").addProperty("out_of_service", value)

/** Paying on board is allowed unless the partner requires an online payment method. */
val StubServer.paymentOnBoardAllowed: Boolean
    get() = state.getAsJsonObject("partner")?.getAsJsonObject("flags")
            ?.get("is_online_payment_method_required")?.asBoolean != true
