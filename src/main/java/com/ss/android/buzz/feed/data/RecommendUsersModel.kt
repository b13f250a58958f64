package com.ss.android.buzz.feed.data

import com.google.gson.annotations.SerializedName
import com.ss.android.nativeprofile.ProfileInfoModel

/**
 * This class represents the recommend users model.
 */
class RecommendUsersModel : AbsCardDataModel() {
    /**
     * Null until Gson fills it, so readers must handle a missing "items" field.
     */
    @SerializedName("items")
    private var recommendUsers: List<ProfileInfoModel>? = null
}
