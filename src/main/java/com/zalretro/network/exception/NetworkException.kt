package com.zalretro.network.exception

/**
 * A request that did not end with a successful reply.
 */
open class NetworkException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
