// Stand-in for the service's backend API: a small local HTTP JSON server with in-memory state, seeded from seed.json.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID

/**
 * Serves the app's requests on 127.0.0.1 at a free port. Bodies are JSON with snake_case keys; an
 * error answers `{"errno":N,"description":"…","i18n":{"message":"…"}}`.
 */
class StubServer(seed: File = File("stubs/server/seed.json")) {

    val gson = Gson()
    val state: JsonObject = JsonParser.parseString(seed.readText()).asJsonObject
    private val sessions = mutableMapOf<String, JsonObject>()
    private val routes = mutableListOf<Route>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Every request served, as "METHOD /path". */
    val requests = mutableListOf<String>()

    val url: String
        get() = "http://127.0.0.1:${http.address.port}/"

    init {
        authRoutes()
        configRoutes()
        bookingRoutes()
        registrationRoutes()
        poolRoutes()
        rideProgressRoutes()
        profileRoutes()
        paymentRoutes()
        promoRoutes()
        infoRoutes()
        rideRoutes()
    }

    fun start(): StubServer {
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        println("stub server at $url")
        return this
    }

    fun stop() = http.stop(0)

    /**
     * Adds a handler; `{name}` in the pattern matches one path segment.
     */
    fun route(method: String, pattern: String, handler: (Call) -> Any?) {
        val regex = Regex("^" + pattern.replace(Regex("\\{(\\w+)}"), "(?<$1>[^/]+)") + "$")
        routes.add(Route(method, regex, Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList(), handler))
    }

    fun list(name: String) = state.getAsJsonArray(name).map { it.asJsonObject }

    fun passenger(email: String): JsonObject? = list("passengers").firstOrNull { it.str("email") == email }

    /** Opens a session for the passenger and answers its token and the passenger as the app reads it. */
    fun signIn(passenger: JsonObject): JsonObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = passenger
        return JsonObject().apply {
            addProperty("token", token)
            add("passenger", publicPassenger(passenger))
        }
    }

    fun publicPassenger(passenger: JsonObject): JsonObject =
            passenger.deepCopy().apply { listOf("password", "facebook_token").forEach { remove(it) } }

    private fun handle(exchange: HttpExchange) {
        val (status, reply) = synchronized(this) {
            val path = exchange.requestURI.path
            requests.add("${exchange.requestMethod} $path")
            try {
                val raw = exchange.requestBody.readBytes()
                val text = raw.toString(Charsets.UTF_8)
                val body = multipartBody(exchange.requestHeaders.getFirst("Content-Type"), raw)
                        ?: if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val query = exchange.requestURI.query.orEmpty().split("&").filter { "=" in it }
                        .associate { it.substringBefore("=") to it.substringAfter("=") }
                val match = routes.firstNotNullOfOrNull { route ->
                    route.regex.find(path)?.takeIf { route.method == exchange.requestMethod }?.let { route to it }
                } ?: throw ApiError(404, 404, "No such operation: ${exchange.requestMethod} $path")
                val params = match.first.names.associateWith { match.second.groups[it]!!.value }
                200 to match.first.handler(Call(params, query, body, token?.let { sessions[it] }))
            } catch (e: ApiError) {
                e.status to e.body()
            }
        }
        val bytes = reply as? ByteArray ?: (if (reply == null) "{}" else gson.toJson(reply)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Call) -> Any?)

    /**
     * One request: path parameters, query, JSON body and the signed-in passenger, if any.
     */
    class Call(val params: Map<String, String>, val query: Map<String, String>, val body: JsonObject, val session: JsonObject?) {
        val passenger: JsonObject
            get() = session ?: throw ApiError(401, 401, "Not signed in")
    }
}

/**
 * A refusal that the server answers with an error body.
 */
class ApiError(val status: Int, val errno: Int, message: String, private val extra: JsonObject? = null) : Exception(message) {
    fun body(): JsonObject = (extra ?: JsonObject()).apply {
        addProperty("errno", errno)
        addProperty("description", message)
        add("i18n", JsonObject().apply { addProperty("message", message) })
    }
}

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

