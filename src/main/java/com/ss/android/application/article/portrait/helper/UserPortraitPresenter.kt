/*
 * Drives the new-user information dialog. It fetches portrait data off the main thread, checks
 * that the data has gender options and usable recommendations, marks the dialog as shown and opens
 * it. It keeps only a weak reference to the dialog, so the dialog is not held past its life. The
 * dialog is given this presenter, whose retrying submit and subscribe calls and base-info builder
 * wrap UserPortraitRemote.
 */
package com.ss.android.application.article.portrait.helper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonObject
import com.ss.android.application.app.display.AppLocalSettingModel
import com.ss.android.application.article.portrait.UserPortraitDialog
import com.ss.android.application.article.portrait.model2.PortraitData
import com.ss.android.framework.IntentHelper
import com.ss.android.framework.threadpool.ExecutorDispatchers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class UserPortraitPresenter(val activity: Activity) {
  private var dialogRef: WeakReference<Dialog>? = null
  val remote = UserPortraitRemote()

  fun requestUserPortrait() {
    GlobalScope.launch(Dispatchers.Main) {
      val data = withContext(ExecutorDispatchers.apiDispatcher) { remote.fetchUserPortrait(activity) }
      // Null results and returned exceptions fail this type check, so a failed fetch shows
      // nothing.
      if (data is PortraitData) {
        if (!hasValidData(data)) {
          return@launch
        }
        AppLocalSettingModel.getInstance().hasShownUserInfoCollectionDialog.setValue(true)
        // If a previous dialog is still on screen, it stays and no second one opens. One that
        // exists but is hidden is dismissed, and a new dialog replaces it.
        dialogRef?.get()?.let { d ->
          if (d.isShowing) {
            return@launch
          }
          IntentHelper.dismissDialog(d)
        }
        val dialog = UserPortraitDialog(activity, data, this@UserPortraitPresenter)
        dialogRef = WeakReference(dialog)
        dialog.show()
      }
    }
  }

  fun postWithRetry(context: Context, baseInfoData: JsonObject): Boolean {
    var result = false
    // Makes up to three attempts back to back with no pause, and returns true on the first
    // success.
    for (i in 0 until 3) {
      if (remote.submitUserInfo(context, baseInfoData)) {
        return true
      }
    }
    return result
  }

  fun subscribeWithRetry(context: Context, userIds: MutableList<Long>): Boolean {
    var result = false
    for (i in 0 until 3) {
      if (remote.subscribeUsers(context, userIds)) {
        return true
      }
    }
    return result
  }

  fun buildBaseInfo(gender: Int, age: String?): JsonObject {
    val baseInfoData = JsonObject()
    baseInfoData.addProperty("gender", gender)
    // The age is left out when it is empty or the text unknown, so gender 1 with age unknown gives
    // {"gender":1}.
    if (!TextUtils.isEmpty(age) && !"unknown".equals(age)) {
      baseInfoData.addProperty("age", age)
    }
    return baseInfoData
  }

  private fun hasValidData(data: PortraitData?): Boolean {
    if (data == null) {
      return false
    }

    val base = data.base
    val recommend = data.recommend
    if (base == null || recommend == null) {
      return false
    }

    val gender = base.gender
    if (gender == null || gender.content == null || gender.content.isEmpty()) {
      return false
    }

    val recommendSources = recommend.content
    // A null recommendation list passes; only an empty one fails.
    return recommendSources == null || recommendSources.isNotEmpty()
  }
}
