/*
 * Holds an author's auth type and auth info strings from JSON and passes them through a Parcel.
 * The auth type is written first and the auth info second.
 */
package com.ss.android.buzz

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class UserAuthorInfo(
        @SerializedName("auth_type")
        private val authType: String,

        @SerializedName("auth_info")
        private val authorInfo: String
) : Parcelable {
    fun getAuthType(): String {
        return authType
    }

    fun getAuthorInfo(): String {
        return authorInfo
    }

    /**
     * Reads in the write order, and either string read back as null becomes "".
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authType)
        parcel.writeString(authorInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion named CREATOR supplies the Parcelable creator, building instances from a
     * Parcel and sizing arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<UserAuthorInfo> {
        override fun createFromParcel(source: Parcel): UserAuthorInfo = UserAuthorInfo(source)
        override fun newArray(size: Int): Array<UserAuthorInfo?> {
            return arrayOfNulls(size)
        }
    }
}
