// Part of the stand-in for the service's backend API: routes that StubServer.kt serves.
package stubs.server

/**
 * The legal pages, served as plain HTML.
 */
fun StubServer.infoRoutes() {
    route("GET", "/static/legal/{page}") { call ->
        val name = call.params.getValue("page").removeSuffix(".html")
        "<html><body><h1>${name.replace('_', ' ')}</h1></body></html>".toByteArray()
    }
}
