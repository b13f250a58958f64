/*
 * Parcelable wrapper around a dialling prefix that prints as "+" followed by the number, so 91
 * becomes "+91". Writing to and reading from a parcel each move one int, so a restored object
 * equals the original. Equality and the hash both depend only on the number.
 */
package com.ss.android.buzz.login.common

import android.os.Parcel
import android.os.Parcelable

class CountryCode(private val num: Int) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CountryCode> {
        val indiaCountryCode = CountryCode(91)
        val chinaCountryCode = CountryCode(86)

        override fun createFromParcel(parcel: Parcel): CountryCode {
            return CountryCode(parcel)
        }

        override fun newArray(size: Int): Array<out CountryCode?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "+$num"
    }

    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(num)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is CountryCode && num == other.num)
    }

    override fun hashCode(): Int {
        // Using the number itself as the hash keeps it consistent with equals.
        return num
    }
}
