package com.bytedance.common.antifraud;

import org.json.JSONObject;

/**
 * Host-app hooks; without them uploads are skipped.
 */
public interface AntiFraudDepend {
    void reportEvent(String tag, JSONObject jsonObject);
    int getAppId();
    String getDeviceId();
    String getChannel();
    String getUploadUrl();

}
