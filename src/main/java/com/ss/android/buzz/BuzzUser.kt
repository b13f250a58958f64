/*
 * Carries a user's id, avatar, names, description, raw auth info string, follower count and 1/0
 * follow flag. Gson fills it from the serialized keys, and it is passed between components as a
 * Parcelable. The Parcel constructor reads the eight constructor values in the same order that
 * writeToParcel writes them, so the two must change together.
 */
package com.ss.android.buzz

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 描述用户基础信息的 bean
 *
 * @param  id 用户 ID
 */
class BuzzUser(
        @SerializedName("id") val id: Long,
        @SerializedName("avatar") val avatar: BzImage?,
        @SerializedName("name") val name: String,
        @SerializedName("name_span") val nameSpanStr: String?,
        @SerializedName("description") val description: String,
        @SerializedName("user_auth_info") val userAuthorInfoStr: String?,
        @SerializedName("followers_count") val followersCount: Long,
        @SerializedName("is_followed") private var mIsFollowed: Int
) : Parcelable {

    private var _authInfo: UserAuthorInfo? = null

    /**
     * name and description are asserted non-null because writeToParcel always writes them from
     * non-null properties. nameSpanStr and userAuthorInfoStr are nullable and may come back as
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readParcelable<BzImage>(BzImage::class.java.classLoader),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readLong(),
            parcel.readInt())

    /**
     * _authInfo is not written here, so an unparcelled user starts with it null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeParcelable(avatar, flags)
        parcel.writeString(name)
        parcel.writeString(nameSpanStr)
        parcel.writeString(description)
        parcel.writeString(userAuthorInfoStr)
        parcel.writeLong(followersCount)
        parcel.writeInt(mIsFollowed)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = UserCreator()
    }

    class UserCreator : Parcelable.Creator<BuzzUser> {
        override fun createFromParcel(parcel: Parcel): BuzzUser = parseFromParcel(parcel)
        override fun newArray(size: Int): Array<BuzzUser?> = newUserArray(size)

        fun parseFromParcel(parcel: Parcel): BuzzUser = BuzzUser(parcel)
        fun newUserArray(size: Int) = arrayOfNulls<BuzzUser>(size)
    }
}
