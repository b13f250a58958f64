/*
 * Holds one image's full-size and thumbnail URL lists, size, uri and gif flag, and moves them
 * through an Android Parcel. URL lookups skip entries whose URL is empty. The Parcel constructor
 * reads the fields back in exactly the order writeToParcel writes them, so both must change
 * together.
 */
package com.ss.android.buzz

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName

data class BzImage(

        @SerializedName("url_list")
        private val urlList: List<UrlListItem>?,

        @SerializedName("thumb_url_list")
        private val thumbUrlList: List<UrlListItem>?,

        @SerializedName("width")
        private val width: Int,

        @SerializedName("uri")
        private val uri : String,

        @SerializedName("height")
        private val height: Int,

        @SerializedName("is_gif")
        private val isGif : Boolean
) : Parcelable {

    /**
     * Switch that allows the thumbnail urls to be used
     */
    private var openThumbnail = false

    private var openTimeMonitor = false

    fun getUrlList(): List<UrlListItem>? {
        return urlList
    }

    fun isGif(): Boolean {
        return isGif
    }

    /**
     * Copies non-empty URLs in order from thumbUrlList when thumbnail is true, else from urlList.
     * A null list gives an empty result, and items "a", "", "b" give ["a", "b"].
     */
    fun collectUrls(thumbnail: Boolean): ArrayList<String> {
        val urls = ArrayList<String>()
        if (!thumbnail) {
            urlList?.let {
                for (item in it) {
                    if (!TextUtils.isEmpty(item.getUrl())) {
                        urls.add(item.getUrl())
                    }
                }
            }
        } else {
            thumbUrlList?.let {
                for (item in it) {
                    if (!TextUtils.isEmpty(item.getUrl())) {
                        urls.add(item.getUrl())
                    }
                }
            }
        }
        return urls
    }

    /**
     * Looks only at the full-size list and returns its first non-empty URL. It returns null when
     * the list is null or every URL is empty.
     */
    fun getFirstUrl(): String? {
        urlList?.let {
            for (item in it) {
                if (!TextUtils.isEmpty(item.getUrl())) {
                    return item.getUrl()
                }
            }
        }
        return null
    }

    fun hasThumbnails(): Boolean {
        // Elvis binds tighter than &&, so a null thumbUrlList counts as false. The result is true
        // only when the switch is on and there is at least one thumbnail item.
        return openThumbnail && thumbUrlList?.isNotEmpty() ?: false
    }

    fun isOpenTimeMonitor(): Boolean {
        return openTimeMonitor
    }

    /**
     * Reads in writeToParcel's order: two lists, width, uri, height, then the gif byte. A null uri
     * string comes back as "", and only byte 1 maps to true.
     */
    constructor(source: Parcel) : this(
            source.createTypedArrayList(UrlListItem.CREATOR),
            source.createTypedArrayList(UrlListItem.CREATOR),
            source.readInt(),
            source.readString() ?: "",
            source.readInt(),
            source.readByte() == 1.toByte())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(urlList)
        dest.writeTypedList(thumbUrlList)
        dest.writeInt(width)
        dest.writeString(uri)
        dest.writeInt(height)
        dest.writeByte(if (isGif) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BzImage> = object : Parcelable.Creator<BzImage> {
            override fun createFromParcel(source: Parcel): BzImage {
                return BzImage(source)
            }

            override fun newArray(size: Int): Array<BzImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
