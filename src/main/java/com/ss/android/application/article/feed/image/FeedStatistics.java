/*
 * Builds JSON debug snapshots for three categories ("stream", "info" and "post_patch"): AdManager
 * fills in header-bidding info for the category, then adds user-agent info. Each getter catches
 * any Throwable, logs it through CrashReporter and returns whatever was filled before the failure.
 * Callers therefore always get a non-null object, which may be empty; getStreamJson returns it
 * serialized as a string.
 */
package com.ss.android.application.article.feed.image;

import com.google.gson.JsonObject;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.framework.statistic.CrashReporter;

public class FeedStatistics {

    public static String getStreamJson() {
        JsonObject jsonObj = new JsonObject();
        try {
            addToLog("stream", jsonObj);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
        return jsonObj.toString();
    }

    public static JsonObject getInfoJson() {
        JsonObject jsonObj = new JsonObject();
        try {
            addToLog("info", jsonObj);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
        return jsonObj;
    }

    public static JsonObject getPostPatchJson() {
        JsonObject jsonObj = new JsonObject();
        try {
            addToLog("post_patch", jsonObj);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
        return jsonObj;
    }


    private static void addToLog(String debugInfoType, JsonObject jsonObject) {
        BaseApplication.getInstance();
        AdManager adManager = AdManager.getInstance();
        adManager.fillHeaderBiddingInfo(debugInfoType, jsonObject);
        adManager.addUserAgentInfo(jsonObject);
    }
}
