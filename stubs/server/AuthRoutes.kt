// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

/**
 * Log in with an email and password or with a Facebook token, and password resets.
 */
fun StubServer.authRoutes() {
    route("POST", "/login") { call ->
        val token = call.body.str("access_token")
        val passenger = if (token != null) {
            list("passengers").firstOrNull { it.str("facebook_token") == token }
                    ?: throw ApiError(401, 1003, "No account is linked to this Facebook account")
        } else {
            passenger(call.body.str("email").orEmpty())?.takeIf { it.str("password") == call.body.str("password") }
                    ?: throw ApiError(401, 1001, "Wrong email or password")
        }
        signIn(passenger)
    }
    route("POST", "/password/forgot") { call ->
        val email = call.body.str("email").orEmpty()
        passenger(email) ?: throw ApiError(404, 1002, "No account with this email")
        println("password reset sent to $email")
        null
    }
}
