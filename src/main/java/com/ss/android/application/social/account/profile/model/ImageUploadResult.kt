/*
 * Gson model of the upload reply's data object; the presenter reads only uri, and toString shows
 * the server message.
 */
package com.ss.android.application.social.account.profile.model

import com.google.gson.annotations.SerializedName

class ImageUploadResult {

  @SerializedName("message")
  private val message: String = ""

  @SerializedName("thumb_url_list")
  private val avatartUrl: List<ImageList>? = null

  @SerializedName("uri")
  val uri: String = ""

  override fun toString(): String {
    return "sever_message:  $message"
  }
}
