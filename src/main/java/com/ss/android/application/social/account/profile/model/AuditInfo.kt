/*
 * Gson model of a profile update's audit data; the presenter toasts its info text.
 */
package com.ss.android.application.social.account.profile.model

import com.google.gson.annotations.SerializedName

class AuditInfo {
  @SerializedName("code")
  private val code = 0

  @SerializedName("info")
  val audit_result: String? = null
}
