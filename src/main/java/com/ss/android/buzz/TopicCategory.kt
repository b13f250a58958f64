/*
 * Carries a topic's id, name, color string, avatar image and optional highlight, taken from JSON
 * by Gson and sent through a Parcel. Reading follows the write order: id, name, color, avatar,
 * highlight.
 */
package com.ss.android.buzz

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.ss.android.buzz.highlight.TopicHighLight
import com.ss.android.utils.GsonCallBack

data class TopicCategory(
        @SerializedName("id")
        private val id: Long,

        @SerializedName("name")
        private val name: String,

        @SerializedName("color")
        private val color: String,

        @SerializedName("avatar")
        private val avatar: BzImage,

        @SerializedName("highlight")
        private var highlight: TopicHighLight?
) : Parcelable, GsonCallBack {
    /**
     * The avatar is asserted non-null on read. The highlight may be null, because writeParcelable
     * records a null and readParcelable returns it.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString()!!,
            source.readString()!!,
            source.readParcelable<BzImage>(BzImage::class.java.classLoader)!!,
            source.readParcelable(TopicHighLight::class.java.classLoader)
    )

    /**
     * with(dest) lets the writes call Parcel methods directly, and the block's Unit result becomes
     * the return value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(name)
        writeString(color)
        writeParcelable(avatar, flags)
        writeParcelable(highlight, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopicCategory> = object : Parcelable.Creator<TopicCategory> {
            override fun createFromParcel(source: Parcel): TopicCategory = TopicCategory(source)
            override fun newArray(size: Int): Array<TopicCategory?> = arrayOfNulls(size)
        }
    }
}
