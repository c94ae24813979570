package com.zalretro.passenger.core.event.request

/**
 * A request ended with the server's error number.
 */
class RequestErrorEvent(val errorCode: Int)
