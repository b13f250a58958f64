/*
 * Contract between the profile edit screen and its presenter: the view's getters supply the values
 * editing started from, and the view reacts to progress, loading and finishing.
 */
package com.ss.android.application.social.account.profile.presenter

import android.app.Activity

import com.ss.android.application.social.account.profile.model.UserProfileInfo

interface AccountModifyContract {

  interface View2 {
    fun getActivity(): Activity

    fun getName(): String

    fun getAvatarUrl(): String

    fun getDescription(): String

    fun setLoading(loading: Boolean)

    fun isEditMode(): Boolean

    fun showProgress()

    fun finishEditing()
  }

  interface Presenter {
    fun saveData(info: UserProfileInfo)
  }

}
