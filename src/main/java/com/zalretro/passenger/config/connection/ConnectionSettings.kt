/*
 * Computes the base URL from a system property on every read and normalises it to exactly one
 * trailing slash, so a value ending in "api//" becomes "api/". splytConnectionURL parses that URL
 * and keeps only its host, throwing MalformedURLException for a malformed value.
 */
package com.zalretro.passenger.config.connection

import java.net.URL

/**
 * The server the app talks to. Its base URL is the system property [URL_PROPERTY], else a server on
 * this machine.
 */
object ConnectionSettings {

    const val URL_PROPERTY = "passenger.server.url"
    private const val DEFAULT_URL = "http://localhost:8080/"

    val baseUrl: String
        get() = System.getProperty(URL_PROPERTY, DEFAULT_URL).trimEnd('/') + "/"

    /** The server, by its host name. */
    val splytConnectionURL: ConnectionURL
        get() = ConnectionURL(URL(baseUrl).host)

    class ConnectionURL(val domain: String)
}
