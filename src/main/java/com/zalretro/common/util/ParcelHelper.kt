/*
 * Pairs each nullable value with a marker so the reader knows whether a value follows. Integers
 * use an int flag: 1 then the value, or just 0. Null therefore takes one int and 7 takes two, and
 * the write and read calls must come in the same order on both sides.
 */
package com.zalretro.common.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcel helpers for nullable values.
 */
object ParcelHelper {

    /**
     * Reads what Parcel.writeParcelable wrote: the class name (null for a null object), then the
     * object's own fields.
     */
    fun <T : Parcelable> readParcelable(parcel: Parcel, creator: Parcelable.Creator<T>): T? {
        // A null class name means nothing else was written for this object, so the creator is not
        // called.
        parcel.readString() ?: return null
        return creator.createFromParcel(parcel)
    }

    /** Reads what [writeInteger] wrote. */
    fun readInteger(parcel: Parcel): Int? = if (parcel.readInt() != 0) parcel.readInt() else null

    /** Writes a presence flag, then the value. */
    fun writeInteger(parcel: Parcel, value: Int?) {
        parcel.writeInt(if (value != null) 1 else 0)
        value?.let { parcel.writeInt(it) }
    }
}
