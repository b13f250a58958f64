/*
 * Builds the JSON body of a profile update, holding an old and new pair only for fields whose new
 * value is non-empty and differs; e.g. name "a" to "b" gives {"old_name":"a","name":"b"}.
 */
package com.ss.android.application.social.account.profile.model

import android.text.TextUtils

import org.json.JSONObject

fun UserProfileInfo.buildChangeJson(oldUserInfo: UserInfo): String {
  val curInfo = this
  return JSONObject().apply {
    if (!TextUtils.isEmpty(curInfo.name) && !TextUtils.equals(oldUserInfo.name, curInfo.name)) {
      put("old_name", oldUserInfo.name)
      put("name", curInfo.name)
    }
    if (!TextUtils.isEmpty(curInfo.description) && !TextUtils.equals(
            oldUserInfo.description, curInfo.description)) {
      put("old_description", oldUserInfo.description)
      put("description", curInfo.description)
    }
    // The avatar change is detected by comparing urls, but the uploaded uri is what gets sent, so
    // an empty uri leaves the avatar out.
    if (!TextUtils.isEmpty(curInfo.avatarUri) && !TextUtils.equals(oldUserInfo.avatarUrl,
            curInfo.avatarUrl)) {
      put("old_avatar_url", oldUserInfo.avatarUrl)
      put("avatar_uri", curInfo.avatarUri)
    }
  }.toString()
}
