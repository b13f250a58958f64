/*
 * Drives saving an edited profile. It shows progress, uploads a changed avatar, then skips the
 * request when nothing changed or the name is blank. Otherwise it sends the update, reports the
 * outcome and sets the view's loading state. The coroutine runs on the main dispatcher added to a
 * context taken from the activity, so view calls stay on the main thread while the manager's IO
 * jobs are awaited.
 */
package com.ss.android.application.social.account.profile.presenter

import android.content.Context
import android.text.TextUtils

import com.ss.android.application.social.account.delegate.statistics.AccountModels
import com.ss.android.application.social.account.delegate.statistics.AccountStatisticsBusiness
import com.ss.android.application.social.account.profile.model.ProfileResponse
import com.ss.android.application.social.account.profile.model.UserInfo
import com.ss.android.application.social.account.profile.model.UserProfileInfo
import com.ss.android.uilib.base.getCoroutineContext
import com.ss.android.uilib.toast.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AccountModifyPresenter(private val view: AccountModifyContract.View2) : AccountModifyContract.Presenter {

  private val context: Context = view.getActivity()

  open fun setLoading(loading: Boolean) {
    view.setLoading(loading)
  }

  override fun saveData(info: UserProfileInfo) {
    view.showProgress()
    GlobalScope.launch(context = getCoroutineContext(context).plus(Dispatchers.Main)) {
      // Upload the new avatar first so its uri can be sent with the profile update
      if (isDifferent(view.getAvatarUrl(), info.avatarUrl)) {
        // A failed or skipped upload leaves avatarUri empty, which makes buildChangeJson omit the
        // avatar fields.
        info.avatarUri = AccountModifyManager.uploadProfileImage(
            info.avatarUrl, context).await()?.uri?: ""
      }

      // Finishes editing without a request when no field differs from the view's values or the
      // name is blank after trimming; e.g. a name of "  " stops here even if the description
      // changed.
      if (!hasAnyChange(info) || !hasValidName(info)) {
        view.finishEditing()
        return@launch
      }

      val result = AccountModifyManager.updateUserInfo(info, UserInfo(
          view.getName(), view.getAvatarUrl(), view.getDescription()), context).await()
      // Edit mode reports stage "update", otherwise "save"; both first toast any audit text from
      // the reply.
      if (view.isEditMode()) {
        reportUpdateEvent(result)
      } else {
        reportSaveEvent(result)
      }
      // Loading is set to true only for a success reply; a null result or any other message passes
      // false.
      setLoading(result?.isSuccess() ?: false)
    }
  }

  private fun hasAnyChange(info: UserProfileInfo): Boolean {
    return isDifferent(view.getName(), info.name) ||
        isDifferent(view.getAvatarUrl(), info.avatarUrl) ||
        isDifferent(view.getDescription(), info.description)
  }

  private fun hasValidName(info: UserProfileInfo): Boolean {
    return !TextUtils.isEmpty(info.name.trim())
  }

  /**
   * TextUtils.equals treats two nulls as equal, so null against null is not different, while null
   * against "" is.
   */
  open fun isDifferent(current: String?, original: String?): Boolean {
    return !TextUtils.equals(current, original)
  }

  private fun reportSaveEvent(result: ProfileResponse?) {
    showServerError(result)
    val isSuccess = result?.isSuccess() ?: false
    reportProfile("save", isSuccess, result)
  }

  private fun reportUpdateEvent(result: ProfileResponse?) {
    showServerError(result)
    val isSuccess = result?.isSuccess() ?: false
    reportProfile("update", isSuccess, result)
  }

  /** Reports the profile change's outcome to the account statistics, with the server's answer. */
  private fun reportProfile(stage: String, isSuccess: Boolean, result: ProfileResponse?) {
    val info = AccountModels.AccountProfileInfo()
    info.stage = stage
    info.result = if (isSuccess) "success" else "fail"
    // Holds the reply's toString, its server message, or the text "null" when there was no reply.
    info.errorMessage = result.toString()
    AccountStatisticsBusiness.getInstance().reportProfileUpdate(info, null)
  }

  /**
   * Nothing is shown for a null reply, missing data or empty audit text.
   */
  private fun showServerError(result: ProfileResponse?) {
    val msg = result?.data?.audit_result
    if (msg != null && !TextUtils.isEmpty(msg)) {
      ToastUtil.show(msg, 0)
    }
  }

}
