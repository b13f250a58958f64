/*
 * Parcelable pair of url and uri that Gson fills from an image upload's thumb list; both default
 * to empty strings.
 */
package com.ss.android.application.social.account.profile.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ImageList(
  @SerializedName("url")
  val url: String = "",
  @SerializedName("uri")
  val uri: String = ""
) : Parcelable {
  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    this.writeString(url)
    this.writeString(uri)
    Unit
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ImageList> = object : Parcelable.Creator<ImageList> {
      override fun createFromParcel(source: Parcel): ImageList = ImageList(source)

      override fun newArray(size: Int): Array<ImageList?> = arrayOfNulls(size)
    }
  }

  /**
   * Reads the fields in the same order writeToParcel writes them, url and then uri; a null string
   * read back becomes an empty string.
   */
  constructor(source: Parcel) : this(
    source.readString() ?: "",
    source.readString() ?: ""
  )
}
