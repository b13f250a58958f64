/*
 * Runs the two network calls of a profile edit on the IO dispatcher and hands back Deferred
 * results: uploading an avatar image file and posting the changed fields. Both start at once in
 * GlobalScope, so their work is not tied to the screen's lifetime. Having no network, or an
 * exception caught in either call, ends as a null result instead of an error reaching the caller.
 */
package com.ss.android.application.social.account.profile.presenter

import android.content.Context
import android.text.TextUtils

import com.bytedance.common.utility.NetworkUtils
import com.google.gson.JsonParser
import com.ss.android.application.social.account.delegate.sso.SsoHandlerBusiness
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig
import com.ss.android.application.social.account.profile.model.ImageUploadResult
import com.ss.android.application.social.account.profile.model.ProfileResponse
import com.ss.android.application.social.account.profile.model.UserInfo
import com.ss.android.application.social.account.profile.model.UserProfileInfo
import com.ss.android.application.social.account.profile.model.buildChangeJson
import com.ss.android.framework.threadpool.ExecutorDispatchers
import com.ss.android.utils.GsonHolder
import com.ss.android.utils.network.BaseResp
import com.ss.android.utils.network.ForbiddenException
import com.ss.android.utils.network.ServerRespException

import java.io.File

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.json.JSONObject

object AccountModifyManager {
  /**
   * Returns null without a request when offline; otherwise it posts the diff JSON from
   * buildChangeJson(oldUserInfo) to info.requestUrl and maps the reply with Gson. An exception in
   * the post or the parse gives null, so callers see such failures only as a null response.
   */
  fun updateUserInfo(info: UserProfileInfo, oldUserInfo: UserInfo, context: Context): Deferred<ProfileResponse?> =
      GlobalScope.async(context = ExecutorDispatchers.IO) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
          return@async null
        }
        try {
          val responseList = SsoHandlerBusiness.getInstance().executePost(info.requestUrl,
              info.buildChangeJson(oldUserInfo))
          GsonHolder.getGson().fromJson(responseList, ProfileResponse::class.java)
        } catch (e: Exception) {
          null
        }
      }


  fun uploadProfileImage(url: String?, context: Context): Deferred<ImageUploadResult?> =
      GlobalScope.async(context = ExecutorDispatchers.IO) {
        if (NetworkUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(url)) {
          try {
            val responseList = SsoHandlerBusiness.getInstance().uploadFile(
                SsoUrlConfig.getInstance().uploadImageUrl,
                "image",
                "image/*",
                File(url))

            val baseResp: BaseResp = GsonHolder.getGson().fromJson(responseList,
                BaseResp::class.java)
            // The 403 permission status is checked before the success flag, so a forbidden reply
            // raises ForbiddenException rather than ServerRespException.
            if (baseResp.permissionStatus == 403) {
              throw ForbiddenException(baseResp.permissionStatus)
            }
            if (!baseResp.isSuccess) {
              val obj = JsonParser().parse(responseList)
              throw ServerRespException(baseResp.errorCode, response = obj)
            }
            // On success the reply is parsed again and only its data object is mapped to
            // ImageUploadResult; a missing data key throws JSONException, which the catch turns
            // into null.
            val jsonObject = JSONObject(responseList)
            val json = jsonObject.get("data")
            GsonHolder.getGson().fromJson(json.toString(), ImageUploadResult::class.java)
          } catch (e: Exception) {
            null
          }
        } else {
          null
        }
      }
}
