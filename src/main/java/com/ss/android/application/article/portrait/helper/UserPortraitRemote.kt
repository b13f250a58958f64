/*
 * Makes the portrait network calls on the caller's thread and returns only when each call is done:
 * fetching the dialog data, posting the user's basic info and subscribing to the chosen sources.
 * Each call first checks connectivity. It then parses the reply with Gson into an ApiResponse,
 * using a TypeToken subclass that keeps the generic type. Submit and subscribe turn every failure
 * into false.
 */
package com.ss.android.application.article.portrait.helper

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ss.android.application.app.core.BuzzApiUrls
import com.ss.android.application.app.api.ApiResponse
import com.ss.android.application.article.feed.ArticleApiClient
import com.ss.android.application.article.portrait.model2.PortraitData
import com.ss.android.framework.retrofit.NetApiClient
import com.ss.android.application.article.notification.NetworkNotAvailableException
import com.ss.android.network.utils.NetworkServiceHelper
import com.ss.android.network.utils.NetworkUtils
import com.ss.android.utils.GsonHolder
import java.util.HashMap

class UserPortraitRemote {
  /**
   * Returns PortraitData on a successful reply and null on an unsuccessful or empty one. It
   * returns the exception itself when offline or when the request or parsing throws, and callers
   * tell these cases apart by type.
   */
  fun fetchUserPortrait(context: Context): Any? {
    val result: Any?
    if (!NetworkUtils.isNetworkAvailable(context)) {
      result = NetworkNotAvailableException()
      return result
    }
    // The request sends an empty parameter map.
    val params = HashMap<String, Any>()
    try {
      val json = ArticleApiClient.getInstance().getUserPortrait(params)
      val response = GsonHolder.getGson().fromJson<ApiResponse<PortraitData>>(json, PortraitResponseType().type)
      return if (response != null && response.isSuccess) {
        response.data
      } else {
        null
      }
    } catch (e: Exception) {
      return e
    }
  }

  fun submitUserInfo(context: Context, data: JsonObject): Boolean {
    if (!NetworkUtils.isNetworkAvailable(context)) {
      return false
    }
    try {
      val json = ArticleApiClient.getInstance().postUserPortrait(data)
      val response = GsonHolder.getGson().fromJson<ApiResponse<Any>>(json, ActionResponseType().type)
      return response?.isSuccess ?: false
    } catch (e: Exception) {
      // A failed request counts as unsuccessful.
    }
    return false
  }

  fun subscribeUsers(context: Context, userIds: List<Long>): Boolean {
    if (!NetworkUtils.isNetworkAvailable(context)) {
      return false
    }
    try {
      val data = JsonObject()
      val actions = JsonArray()
      userIds.forEach {
        val action = JsonObject()
        // The time is in whole seconds, so 12,345,678 ms becomes 12345. Each id gets its own
        // subscribe action whose target type is source_info.
        action.addProperty("time", System.currentTimeMillis() / 1000)
        action.addProperty("id", it)
        action.addProperty("action_type", "subscribe")
        action.addProperty("target_type", "source_info")
        actions.add(action)
      }
      data.add("actions", actions)
      val url = NetworkServiceHelper.appendTimestamp(BuzzApiUrls.actionPushUrl)
      val json = NetApiClient.getInstance().post(url, data.toString())
      val response = GsonHolder.getGson().fromJson<ApiResponse<Any>>(json, SubscribeResponseType().type)
      return if (response != null && response.isSuccess) {
        true
      } else {
        false
      }
    } catch (e: Exception) {
      // A failed request counts as unsuccessful.
    }
    return false
  }

  /**
   * These subclasses capture the full generic type, which Gson needs because ApiResponse's type
   * argument is erased at runtime.
   */
  class SubscribeResponseType : TypeToken<ApiResponse<Any>>()

  class PortraitResponseType : TypeToken<ApiResponse<PortraitData>>()

  class ActionResponseType : TypeToken<ApiResponse<Any>>()
}
