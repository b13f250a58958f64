package com.ss.android.buzz

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A single url entry; url defaults to an empty string when the JSON omits it.
 */
data class UrlListItem(
        @SerializedName("url")
        private val url: String = ""
) : Parcelable {

    fun getUrl(): String {
        return url
    }

    /**
     * Must read the one string written by writeToParcel.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UrlListItem> = object : Parcelable.Creator<UrlListItem> {
            override fun createFromParcel(source: Parcel): UrlListItem {
                return UrlListItem(source)
            }

            override fun newArray(size: Int): Array<UrlListItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
