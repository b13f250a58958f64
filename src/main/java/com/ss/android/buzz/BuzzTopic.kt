/*
 * Holds a topic parsed by Gson from the serialized keys and passes it between Android components
 * as a Parcelable. The follow state and the highlight state are kept as 1/0 integers in private
 * fields and read through boolean accessors. setFollowed also keeps the follower count in step
 * with the follow state. writeToParcel and the Parcel constructor must keep exactly the same field
 * order and types, because a Parcel stores values with no field names.
 */
package com.ss.android.buzz

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.ss.android.buzz.highlight.TopicHighLight
import com.ss.android.utils.GsonCallBack
import java.io.Serializable

/**
 * 话题信息
 *
 * @param id 话题 ID
 * @param name 话题名称
 * @param description banner 位置的详情描述
 * @param link 话题 Topic 的跳转协议
 * @param mFollowerCount 关注人数
 * @param onlineCount 参与的在线人数
 * @param avatar 话题头像
 * @param background 话题背景图
 * @param backgroundBlurred 高斯模糊话题背景图
 * @param mIsHighlight 是否为高亮话题1/0
 * @param mUserSubscription 用户是否关注该话题1/0
 * @param shareUrl 话题分享地址
 * @param backgroundColor 话题背景色
 * @param highlight 话题高能标示
 * @param hotUsersInfo 话题常在用户
 */
@SuppressLint("ParcelCreator")
data class BuzzTopic @JvmOverloads constructor(
        @SerializedName("id") val id: Long = 0L,
        @SerializedName("name") val name: String = "",
        @SerializedName("description") val description: String = "",
        @SerializedName("link") val link: String = "",
        @SerializedName("follower_count") private var mFollowerCount: Long = 0L,
        @SerializedName("online_count") val onlineCount: Int = 0,

        @SerializedName("avatar") val avatar: BzImage? = null,
        @SerializedName("background") val background: BzImage? = null,
        @SerializedName("background_blurred") val backgroundBlurred: BzImage? = null,

        @SerializedName("is_highlight") private var mIsHighlight: Int = 0,
        @SerializedName("user_subscription") private var mUserSubscription: Int = 0,

        @SerializedName("share_url") val shareUrl: String = "",
        @SerializedName("background_color") var backgroundColor: String? = null,
        @SerializedName("highlight") var highlight: TopicHighLight? = null,
        @SerializedName("hot_users") var hotUsersInfo: List<HotUserInfo>? = null
) : Parcelable, GsonCallBack, Serializable {

    /**
     * Runs through the GsonCallBack hook after deserialization. Because of the safe call, a topic
     * with no highlight object is left unchanged.
     */
    override fun afterDeserialize() {
        //默认topic对象反序列化成功时，高能标签会显示闪烁效果
        highlight?.showBlink = 1
    }

    fun setFollowed(isFollowed: Boolean) {
        // Returns early when the requested state already holds, so repeated calls never move the
        // count twice. For example, with count 10 and subscription 0, setFollowed(true) gives 1
        // and 11; a second setFollowed(true) leaves 11; setFollowed(false) then gives 0 and 10.
        if ((mUserSubscription == 1) == isFollowed) return
        if (isFollowed) {
            mUserSubscription = 1
            mFollowerCount += 1L
        } else {
            mUserSubscription = 0
            mFollowerCount -= 1L
        }
    }

    /**
     * Only the value 1 counts as followed, so any other integer from the server reads as not
     * followed.
     */
    fun isFollowed(): Boolean = mUserSubscription == 1

    fun setHighlight(isHighlight: Boolean) {
        mIsHighlight = if (isHighlight) 1 else 0
    }

    /**
     * Same rule as the follow flag: only 1 means highlighted.
     */
    fun isHighlight(): Boolean = mIsHighlight == 1

    fun getFollowerCount(): Long = mFollowerCount

    override fun describeContents(): Int = 0

    /**
     * The write order here must match the read order of the Parcel constructor: id, three strings,
     * follower count, online count, three images, two flags, share URL, color, highlight and hot
     * users. A new field has to go in at the same position in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeLong(id)
            writeString(name)
            writeString(description)
            writeString(link)

            writeLong(mFollowerCount)
            writeInt(onlineCount)

            writeParcelable(avatar, flags)
            writeParcelable(background, flags)
            writeParcelable(backgroundBlurred, flags)

            writeInt(mIsHighlight)
            writeInt(mUserSubscription)
            writeString(shareUrl)
            writeString(backgroundColor)
            writeParcelable(highlight, 0)
            // A null list is written as a marker that createTypedArrayList reads back as null, so
            // hotUsersInfo comes back null rather than empty.
            writeTypedList<HotUserInfo?>(hotUsersInfo)
        }
    }

    companion object {
        @JvmField
        val CREATOR = TopicCreator()
    }

    class TopicCreator : Parcelable.Creator<BuzzTopic> {
        override fun createFromParcel(parcel: Parcel): BuzzTopic = parseFromParcel(parcel)
        override fun newArray(size: Int): Array<BuzzTopic?> = newTopicArray(size)

        fun parseFromParcel(source: Parcel): BuzzTopic = BuzzTopic(source)
        fun newTopicArray(size: Int) = arrayOfNulls<BuzzTopic>(size)
    }

    /**
     * The non-null assertions on name, description, link and shareUrl hold because writeToParcel
     * writes them from non-null properties. A Parcel written in a different order would throw here
     * or produce shifted values.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readLong(),
            source.readInt(),
            source.readParcelable<BzImage>(BzImage::class.java.classLoader),
            source.readParcelable<BzImage>(BzImage::class.java.classLoader),
            source.readParcelable<BzImage>(BzImage::class.java.classLoader),
            source.readInt(),
            source.readInt(),
            source.readString()!!,
            source.readString(),
            source.readParcelable<TopicHighLight>(TopicHighLight::class.java.classLoader),
            source.createTypedArrayList(HotUserInfo.CREATOR)
    )
}
