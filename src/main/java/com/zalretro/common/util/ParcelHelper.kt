package com.zalretro.common.util

import android.os.Parcel
import android.os.Parcelable

object ParcelHelper {

    /**
     * Reads what Parcel.writeParcelable wrote: the class name (null for a null object), then the
     * object's own fields.
     */
    fun <T : Parcelable> readParcelable(parcel: Parcel, creator: Parcelable.Creator<T>): T? {
        parcel.readString() ?: return null
        return creator.createFromParcel(parcel)
    }
}
