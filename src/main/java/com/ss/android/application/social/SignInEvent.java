/*
 * Gson-mapped holder of a platform string, empty by default, and a user id under guide_modify
 * keys.
 */
package com.ss.android.application.social;

import com.google.gson.annotations.SerializedName;

/**
 * just for login guide
 */
public class SignInEvent {
    @SerializedName("guide_modify_login_platform")
    public String platform = "";

    @SerializedName("guide_modify_user_id")
    public long userid;

}
