/*
 * Builds JSON payloads for the lock screen analytics events and hands each one to
 * EventReporter.reportEvent. Each method fills a fresh JSONObject. A JSONException is logged or
 * printed, and the event is still sent with whatever fields were already added.
 */
package com.ss.android.lockscreen.analytics;

import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.utils.ExceptionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenEvents {

    public static void reportLockConfig(boolean lock, String enterForm) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("option", lock ? "lock_on" : "lock_off");
            jsonObject.put("position", enterForm);
        } catch (JSONException e) {
            ExceptionHelper.logException(e);
        }
        EventReporter.reportEvent("lock_config", jsonObject);
    }

    /**
     * A null cell sends nothing, unlike the config and guide events, which always report.
     */
    public static void reportPictureClick(ScreenCell cell, String action) {
        if (cell == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            // Ids are sent as strings, so a groupId of 42 goes out as "42".
            jsonObject.put("group_id", String.valueOf(cell.groupId));
            jsonObject.put("item_id", String.valueOf(cell.itemId));

            // LittleVideo wins over hasVideo; any other type is "video" when hasVideo is set and
            // "article" otherwise.
            if (cell.type
                    == ScreenCell.Type.LittleVideo) {
                jsonObject.put("group_type", "little_video");
            } else {
                jsonObject.put("group_type", cell.hasVideo ? "video" : "article");
            }
        } catch (JSONException e) {
            ExceptionHelper.logException(e);
        }
        EventReporter.reportEvent("lockscreen_picture", jsonObject);
    }

    /**
     * Sends the same id and group_type fields as reportPictureClick, without the action field.
     */
    public static void reportShow(ScreenCell lockScreenPicInfo) {
        if (lockScreenPicInfo == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", String.valueOf(lockScreenPicInfo.groupId));
            jsonObject.put("item_id", String.valueOf(lockScreenPicInfo.itemId));
            if (lockScreenPicInfo.type
                    == ScreenCell.Type.LittleVideo) {
                jsonObject.put("group_type", "little_video");
            } else {
                jsonObject.put("group_type", lockScreenPicInfo.hasVideo ? "video" : "article");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.reportEvent("lockscreen_show", jsonObject);
    }

    public static void reportGuideShow(int showCount) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The count is sent as a number, not a string like the ids.
            jsonObject.put("times", showCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.reportEvent("lockscreen_guide_show", jsonObject);
    }

    public static void reportGuideClick(boolean success) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The outcome goes out as 1 for success and 0 for failure.
            jsonObject.put("result", EventReporter.booleanToInt(success));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.reportEvent("lockscreen_guide_cilck", jsonObject);
    }
}
