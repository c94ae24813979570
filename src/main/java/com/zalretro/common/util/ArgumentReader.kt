/*
 * Puts an object into an Intent or Bundle and reads it back on the other side. toBundle chooses
 * the form: a Parcelable goes into the extras, and any other object goes into a process-wide map
 * under a fresh id, with only that id stored. readData tries the parcel key first and then the id.
 * Registry entries live only in this process's memory, so an id read where the map lacks it yields
 * null.
 */
package com.zalretro.common.util

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Passes objects between screens. A Parcelable goes under [KEY_PARCEL]; any other object is kept in
 * an in-process registry and only its id travels in the extras.
 */
object ArgumentReader {

    const val KEY_PARCEL = "shared_parcel_object"
    private const val KEY_ID = "shared_object_id"

    /**
     * ConcurrentHashMap and AtomicLong let callers on different threads store objects without
     * clashing ids.
     */
    private val registry = ConcurrentHashMap<Long, Any>()
    private val nextId = AtomicLong()

    fun putArguments(intent: Intent, data: Any?) {
        intent.putExtras(toBundle(data))
    }

    fun putArguments(bundle: Bundle, data: Any?) {
        bundle.putAll(toBundle(data))
    }

    /**
     * The cast is unchecked, so a wrong T fails only where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> read(bundle: Bundle?): T? = readData(bundle) as T?

    fun <T> read(intent: Intent?): T? = read(intent?.extras)

    fun readData(bundle: Bundle?): Any? {
        bundle ?: return null
        // When no id was stored, getLong gives -1, and since ids start at 1 that lookup returns
        // null.
        return bundle.getParcelable<Parcelable>(KEY_PARCEL)
                ?: bundle.getLong(KEY_ID, -1L).let { registry[it] }
    }

    private fun toBundle(data: Any?): Bundle {
        val bundle = Bundle()
        when (data) {
            // Null data leaves the bundle empty, so readData later returns null.
            null -> Unit
            is Parcelable -> bundle.putParcelable(KEY_PARCEL, data)
            else -> {
                // incrementAndGet makes the first id 1.
                val id = nextId.incrementAndGet()
                registry[id] = data
                bundle.putLong(KEY_ID, id)
            }
        }
        return bundle
    }
}
