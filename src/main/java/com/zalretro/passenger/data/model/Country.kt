/*
 * A country entry, parsed from the registry file and passed between screens as a Parcelable; its
 * three strings are parcelled in declaration order.
 */
package com.zalretro.passenger.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A country of the registry: its ISO 3166 code, display name and dialling code without "+".
 */
data class Country(val code: String? = null, val name: String? = null, val dial: String? = null) : Parcelable {

    /** The dialling code as shown, e.g. "+44". */
    val formattedDial: String
        get() = "+" + dial.orEmpty()

    /** The country's flag as the pair of regional indicator letters of its code. */
    val flag: String
        get() = code.orEmpty().uppercase().map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")

    /**
     * The same as formattedDial: "44" gives "+44", and a null dial gives just "+".
     */
    fun getFullPrefixString(): String = formattedDial

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match createFromParcel, which passes the reads to the constructor as
        // code, name and dial.
        dest.writeString(code)
        dest.writeString(name)
        dest.writeString(dial)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Country> = object : Parcelable.Creator<Country> {
            // Kotlin evaluates arguments left to right, so the three reads line up with the write
            // order.
            override fun createFromParcel(parcel: Parcel) = Country(parcel.readString(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<Country?> = arrayOfNulls(size)
        }
    }
}
