package com.ss.android.application.social.account.profile.model

/**
 * The signed-in user's profile as it stood before an edit: buildChangeJson sends only what differs
 * from it.
 */
class UserInfo(
  val name: String?,
  val avatarUrl: String?,
  val description: String?
)
