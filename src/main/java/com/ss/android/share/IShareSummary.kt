/*
 * Carries everything a share needs (content, author, ids and tracking data) across Android
 * components as a Parcelable. writeToParcel writes the fields in one fixed order, and the Parcel
 * constructor reads them back in that same order, ending with extraKVMap. Most nullable strings
 * are written as "", so they come back as empty strings rather than null. logExtra, richSpan and
 * uri are turned into text on write and parsed back by the companion helpers. The get… functions
 * expose some fields under share-action names.
 */
package com.ss.android.share

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.ss.android.buzz.RichSpan
import com.ss.android.buzz.UserAuthorInfo
import java.util.HashMap
import java.util.LinkedHashMap
import org.json.JSONObject

open class IShareSummary(
    var shareType: Int = 0,
    val pagePos: String?,
    private val logExtra: JSONObject?,
    var articleTitle: String?,
    var shareUrl: String?,
    var shareContent: String?,
    val articleAbstract: String?,
    var shareSubject: String?,
    var channelLable: String?,
    val shareDestination: String?,
    val isVideo: Boolean,
    val isGif: Boolean,
    val imgUrl: String?,
    val authorName: String?,
    val authorAvator: String?,
    val articleContent: String?,
    @get:JvmName("getIsLink") @set:JvmName("setIsLink")
    var isLink: Int = 1,
    val enableVideoShare: Boolean,
    val videoShareDownloadUrl: String?,
    val videoId: String?,
    val sharePolicy: Int = 0,
    val authorDescription: String = "",
    val summaryType: Int = 0,
    val richSpan: RichSpan? = null,
    val uri: Uri? = null,
    val groupId: Long = 0,
    val itemId: Long = 0,
    val shareImageUrl: String?,
    var sideBanner: Int = 0,
    val authorInfo: UserAuthorInfo?,
    val isFakeToApk: Boolean = false,
    var extraParams: String? = null
) : Parcelable {

  /**
   * Not a constructor parameter: callers fill it after construction, and it travels as the last
   * item of the parcel.
   */
  val extraKVMap: MutableMap<String, Any> = LinkedHashMap()

  /** The share action's id (ShareActionFactory), which is the summary's share type. */
  fun getActionId(): Int = shareType

  /** Where the share was started from, reported as the share's view. */
  fun getShareView(): String? = pagePos

  /** The app picked in the system share sheet, kept as the channel label. */
  fun getSystemShareChannel(): String? = channelLable

  /** The share posts a group link that really hands on the app's package. */
  fun isFakeGroupRealShare(): Boolean = isFakeToApk

  /**
   * Reads must match writeToParcel one for one in order and type, so adding a field means adding
   * it at the same position in both. The !! reads hold because the writer never writes null for
   * authorDescription, richSpan or uri.
   */
  constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readString(),
      parseLogExtra(parcel.readString()),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readByte() != 0.toByte(),
      parcel.readByte() != 0.toByte(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readInt(),
      parcel.readByte() != 0.toByte(),
      parcel.readString(),
      parcel.readString(),
      parcel.readInt(),
      parcel.readString()!!,
      parcel.readInt(),
      parseRichSpan(parcel.readString()!!),
      parseUri(parcel.readString()!!),
      parcel.readLong(),
      parcel.readLong(),
      parcel.readString(),
      parcel.readInt(),
      parcel.readParcelable(UserAuthorInfo::class.java.classLoader),
      isFakeToApk = parcel.readByte() != 0.toByte(),
      extraParams = parcel.readString()) {
    parcel.readMap(extraKVMap, HashMap::class.java.classLoader)
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(shareType)
    parcel.writeString(pagePos ?: "")
    // A null logExtra is written as "", which parseLogExtra fails to parse and turns into an empty
    // JSONObject, so it never comes back null.
    parcel.writeString(logExtra?.toString() ?: "")
    parcel.writeString(articleTitle ?: "")
    parcel.writeString(shareUrl ?: "")
    parcel.writeString(shareContent ?: "")
    parcel.writeString(articleAbstract ?: "")
    parcel.writeString(shareSubject ?: "")
    parcel.writeString(channelLable ?: "")
    parcel.writeString(shareDestination ?: "")
    // Each boolean takes one byte, 1 or 0, and the reader treats any non-zero byte as true.
    parcel.writeByte(if (isVideo) 1 else 0)
    parcel.writeByte(if (isGif) 1 else 0)
    parcel.writeString(imgUrl ?: "")
    parcel.writeString(authorName ?: "")
    parcel.writeString(authorAvator ?: "")
    parcel.writeString(articleContent ?: "")
    parcel.writeInt(isLink)
    parcel.writeByte(if (enableVideoShare) 1 else 0)
    parcel.writeString(videoShareDownloadUrl ?: "")
    parcel.writeString(videoId ?: "")
    parcel.writeInt(sharePolicy)
    parcel.writeString(authorDescription)
    parcel.writeInt(summaryType)
    // A present RichSpan is written as Gson JSON, while "" marks null and parseRichSpan maps it
    // back.
    parcel.writeString(
        if (richSpan == null) "" else Gson().toJson(richSpan)
    )
    parcel.writeString(uri?.toString() ?: "")
    parcel.writeLong(groupId)
    parcel.writeLong(itemId)
    parcel.writeString(shareImageUrl ?: "")
    parcel.writeInt(sideBanner)
    parcel.writeParcelable(authorInfo, 0)
    parcel.writeByte(if (isFakeToApk) 1 else 0)
    // Written as is, so a null extraParams reads back as null, unlike the strings above.
    parcel.writeString(extraParams)
    parcel.writeMap(extraKVMap)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    var CREATOR: Parcelable.Creator<IShareSummary> = object : Parcelable.Creator<IShareSummary> {
      override fun createFromParcel(parcel: Parcel): IShareSummary {
        return IShareSummary(parcel)
      }

      override fun newArray(size: Int): Array<IShareSummary?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Any failure, including an empty or null string, yields an empty JSONObject rather than an
     * exception.
     */
    private fun parseLogExtra(logExtra: String?) = try {
      JSONObject(logExtra)
    } catch (t: Throwable) {
      JSONObject()
    }

    private fun parseRichSpan(json: String) =
        if (json.isEmpty()) {
          null
        } else {
          Gson().fromJson(json, RichSpan::class.java)
        }

    /**
     * For example, "" gives null, and any other text goes through Uri.parse unchecked.
     */
    private fun parseUri(uri: String) =
        if (uri.isEmpty()) {
          null
        } else {
          Uri.parse(uri)
        }
  }
}
