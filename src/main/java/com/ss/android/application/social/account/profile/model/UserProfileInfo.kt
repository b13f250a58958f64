/*
 * Edited profile values plus the update request url; avatarUri is set after upload.
 */
package com.ss.android.application.social.account.profile.model

class UserProfileInfo(
  val name: String = "",
  val avatarUrl: String?,
  val description: String = "",
  val requestUrl: String = "",
  var avatarUri: String = ""
)
