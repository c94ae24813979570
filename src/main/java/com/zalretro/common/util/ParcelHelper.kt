package com.zalretro.common.util

import android.os.Parcel

/**
 * Parcel helpers for nullable values.
 */
object ParcelHelper {

    /** Reads what [writeInteger] wrote. */
    fun readInteger(parcel: Parcel): Int? = if (parcel.readInt() != 0) parcel.readInt() else null

    /** Writes a presence flag, then the value. */
    fun writeInteger(parcel: Parcel, value: Int?) {
        parcel.writeInt(if (value != null) 1 else 0)
        value?.let { parcel.writeInt(it) }
    }
}
