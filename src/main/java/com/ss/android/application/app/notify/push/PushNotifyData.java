/*
 * Bundles a parsed PushMessage with the notification's title image address and the Intent to
 * launch, under Gson key names.
 */
package com.ss.android.application.app.notify.push;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;

public class PushNotifyData {

    /**
     * 协议数据模型
     */
    @SerializedName("raw_message_model")
    public PushMessage mMessageModel;

    /**
     * 通知栏显示的图标地址
     */
    @SerializedName("notify_title_image_url")
    public String mImageUrl;

    /**
     * display Intent
     */
    @SerializedName("notify_link_intent")
    public Intent mLinkIntent;
}
