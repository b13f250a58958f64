/*
 * Carries one user's description, link, name, author id, avatar image and subscription value,
 * filled by Gson or rebuilt from a Parcel. The Parcel constructor starts from the empty defaults,
 * then reads the fields in the order writeToParcel writes them: id, avatar, the three strings,
 * then the subscription int.
 */
package com.ss.android.buzz

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class HotUserInfo : Parcelable {
    @SerializedName("description")
    private var description : String = ""

    @SerializedName("link")
    private var link : String = ""

    @SerializedName("name")
    private var name : String = ""

    @SerializedName("author_id")
    private var authorId : Long = 0

    @SerializedName("avatar")
    private var avatar: BzImage? = null

    @SerializedName("user_subscription")
    private var userSubscription : Int = 0

    constructor()

    constructor(parcel: Parcel) : this() {
        authorId = parcel.readLong()
        // The avatar may be null. readParcelable uses BzImage's class loader to find its CREATOR.
        avatar = parcel.readParcelable<BzImage>(BzImage::class.java.getClassLoader())
        description = parcel.readString()!!
        link = parcel.readString()!!
        name = parcel.readString()!!
        userSubscription = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(authorId)
        parcel.writeParcelable(avatar, flags)
        parcel.writeString(description)
        parcel.writeString(link)
        parcel.writeString(name)
        parcel.writeInt(userSubscription)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HotUserInfo> {
        override fun createFromParcel(parcel: Parcel) = HotUserInfo(parcel)
        override fun newArray(size: Int): Array<HotUserInfo?> = arrayOfNulls(size)
    }
}
