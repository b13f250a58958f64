/*
 * Describes rich-text markup as a list of link spans, each with a link string, start, length, type
 * and optional mention-user and forum ids. RichSpan and its nested RichSpanItem both go through a
 * Parcel and read fields in the order they were written. The list is written as a typed list, so
 * each item is flattened by RichSpanItem's own writeToParcel.
 */
package com.ss.android.buzz

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RichSpan(
        @SerializedName("links")
        private val links: List<RichSpanItem>? = null
) : Parcelable {
    fun getLinks(): List<RichSpanItem>? {
        return links
    }

    /**
     * A links list written as null comes back as null, not empty, because createTypedArrayList
     * returns null for it.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(RichSpanItem.CREATOR))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(links)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RichSpan> {
        override fun createFromParcel(source: Parcel): RichSpan = RichSpan(source)
        override fun newArray(size: Int): Array<RichSpan?> {
            return arrayOfNulls(size)
        }
    }

    data class RichSpanItem(
            @SerializedName("link")
            private val link: String = "",

            @SerializedName("start")
            private var start: Int = 0,

            @SerializedName("length")
            private val length: Int = 0,

            @SerializedName("type")
            private val type: Int = 0,

            @SerializedName("mention_user_id")
            private val mentionUserId: Long? = null,

            @SerializedName("forum_id")
            private val forumId: Long? = null
    ) : Parcelable {
        fun getLink(): String {
            return link
        }

        fun getStart(): Int {
            return start
        }

        fun getLength(): Int {
            return length
        }

        fun getType(): Int {
            return type
        }

        fun getMentionUserId(): Long? {
            return mentionUserId
        }

        fun getForumId(): Long? {
            return forumId
        }

        /**
         * The link string is asserted non-null. The two ids go through readValue so that a written
         * null stays null, and the safe cast yields null for anything that is not a Long.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readValue(Long::class.java.classLoader) as? Long,
                parcel.readValue(Long::class.java.classLoader) as? Long)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(link)
            parcel.writeInt(start)
            parcel.writeInt(length)
            parcel.writeInt(type)
            // writeValue is used here rather than writeLong because both ids are nullable.
            parcel.writeValue(mentionUserId)
            parcel.writeValue(forumId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<RichSpanItem> {
            override fun createFromParcel(source: Parcel): RichSpanItem = RichSpanItem(source)
            override fun newArray(size: Int): Array<RichSpanItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
