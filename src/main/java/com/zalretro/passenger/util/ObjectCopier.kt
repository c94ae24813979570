/*
 * Copies through the app's JSON serializer, so whatever it does not write is not copied.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.SplytApplication

object ObjectCopier {

    /**
     * A deep copy by a JSON round trip; null gives null.
     */
    fun <T> copy(source: T?, type: Class<T>): T? {
        source ?: return null
        val gson = SplytApplication.jsonSerializer()
        return gson.fromJson(gson.toJson(source), type)
    }
}
