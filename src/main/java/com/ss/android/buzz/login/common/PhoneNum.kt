/*
 * Parcelable pair of a country code and a local number that prints as code, hyphen, number, for
 * example "+91-12345". The parcel is written code first, then number. The Parcel constructor reads
 * them in the same order, so changing one order without the other corrupts the restored object.
 */
package com.ss.android.buzz.login.common

import android.os.Parcel
import android.os.Parcelable

/**
 * Define a phone number
 */
class PhoneNum(private var countryCode: CountryCode, private var number: String) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PhoneNum> {
        override fun createFromParcel(parcel: Parcel): PhoneNum {
            return PhoneNum(parcel)
        }

        override fun newArray(size: Int): Array<out PhoneNum?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Both reads are asserted non-null, so a parcel missing either field throws instead of
     * building a partial number.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(CountryCode::class.java.classLoader)!!,
        parcel.readString()!!
    )

    override fun toString(): String {
        return "$countryCode-$number"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(countryCode, flags)
        parcel.writeString(number)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is PhoneNum && countryCode == other.countryCode && number == other.number)
    }

    override fun hashCode(): Int {
        // Combines the two hashes with the usual 31 multiplier, so pairs that are equal under
        // equals get equal hashes.
        var result = countryCode.hashCode()
        result = 31 * result + number.hashCode()
        return result
    }
}
