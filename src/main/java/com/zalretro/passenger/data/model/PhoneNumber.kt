/*
 * A phone number model used both as server JSON and as a Parcelable. The optional Country is kept
 * only in memory: it is transient and never parcelled. After parsing or unparcelling,
 * countryCodeObject therefore looks the dial code up in the country registry. When several
 * registry countries share a dial code, the first one listed wins.
 */
package com.zalretro.passenger.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.data.store.CurrencyRegistryHolder

/**
 * A phone number as the server keeps it: the dialling code without "+" and the national number.
 */
class PhoneNumber() : Parcelable {
    @SerializedName("_id")
    var id: String? = null
    var countryCode: String? = null
    var number: String? = null

    @Transient
    private var country: Country? = null

    /**
     * countryCode is copied from the country's dial, so a null country leaves it null, and
     * fullNumber is then "+" followed by the number.
     */
    constructor(country: Country?, number: String) : this() {
        this.country = country
        this.countryCode = country?.dial
        this.number = number
    }

    /** The country given to the constructor, else the registry country with this dialling code. */
    val countryCodeObject: Country?
        get() = country ?: CurrencyRegistryHolder.get().countries?.firstOrNull { it.dial == countryCode }

    /** E.g. "+447700900123". */
    val fullNumber: String
        get() = "+" + countryCode.orEmpty() + number.orEmpty()

    /** E.g. "+44 7700900123". */
    val fullNumberByCountryCode: String
        get() = "+" + countryCode.orEmpty() + " " + number.orEmpty()

    /**
     * Writes id, countryCode and number in the order createFromParcel reads them; the Country is
     * not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(countryCode)
        dest.writeString(number)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhoneNumber> = object : Parcelable.Creator<PhoneNumber> {
            // Rebuilt through the empty constructor, so country starts null.
            override fun createFromParcel(parcel: Parcel) = PhoneNumber().apply {
                id = parcel.readString()
                countryCode = parcel.readString()
                number = parcel.readString()
            }

            override fun newArray(size: Int): Array<PhoneNumber?> = arrayOfNulls(size)
        }
    }
}
