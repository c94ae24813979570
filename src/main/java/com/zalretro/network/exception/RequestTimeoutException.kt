package com.zalretro.network.exception

/**
 * The server did not answer in time, or could not be reached.
 */
class RequestTimeoutException(message: String? = null, cause: Throwable? = null) : NetworkException(message, cause)
