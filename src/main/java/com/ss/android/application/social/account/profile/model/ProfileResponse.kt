/*
 * Gson model of a profile update reply; isSuccess is true only when message equals exactly
 * "success".
 */
package com.ss.android.application.social.account.profile.model

import com.google.gson.annotations.SerializedName

class ProfileResponse {

  @SerializedName("message")
  private val message = ""

  @SerializedName("data")
  val data: AuditInfo? = null

  fun isSuccess() = message == "success"

  override fun toString(): String {
    return "sever_message:  $message"
  }
}
