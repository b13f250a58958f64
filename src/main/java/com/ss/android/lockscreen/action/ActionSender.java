/*
 * Sends a "dislike" report for a lock screen cell to the server in the background. sendDislike
 * copies the cell's ids and the current time, builds a small extra JSON string and checks for a
 * context and a network. It then starts a thread that calls sendActionsV3. That method posts a
 * JSON body through the network client held by LockScreenManager and uses isSuccess to read the
 * reply.
 */
package com.ss.android.lockscreen.action;

import android.content.Context;

import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.http.request.RequestUrlBuilder;
import com.ss.android.lockscreen.utils.LogUtils;
import com.ss.android.lockscreen.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionSender {

    static String TAG = "LockScreenAction";

    /**
     * The cell is read before any other check, so it must not be null. The report is sent without
     * waiting, and its boolean result is dropped.
     */
    public static void sendDislike(final Context context, ScreenCell cell) {
        final  long groupId          = cell.groupId;
        final  long itemId           = cell.itemId;
        final  long timestamp        = System.currentTimeMillis();
        final  JSONArray filterWords = new JSONArray();

        final String extra;
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("channel_id", Long.valueOf("76722923628"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The extra goes into the body as a JSON string, not as a nested object. If the put
        // failed, it is the text of an empty object.
        extra = extraJson.toString();

        // With no context or no network, nothing is sent and no thread is started.
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                sendActionsV3(context, "dislike",
                        groupId, itemId,
                        1,
                        1,
                        timestamp,
                        filterWords,
                        extra);
            }
        }).start();
    }


    /**
     * Returns false when no network client is registered, when the reply is empty and when
     * anything throws, including JSON errors and encoding errors.
     */
    private static boolean sendActionsV3(Context context, String action, long id, long itemId, int aggrType, int type, long timestamp, JSONArray filterWords, String extra) {
        try {
            String url = RequestUrlBuilder.buildDislikeUrl(context);

            JSONObject body = new JSONObject();
            body.put("action", action);
            body.put("type", type);
            body.put("id", id);
            body.put("item_id", itemId);
            body.put("aggr_type", aggrType);
            // The time is sent in whole seconds, so 12345 ms becomes 12.
            body.put("timestamp", timestamp / 1000);
            body.put("filter_words", filterWords);
            body.put("extra", extra);

            byte[] bytes = body.toString().getBytes("UTF-8");

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            LockScreenHost.NetworkClient networkClient = LockScreenManager.getInstance().getNetworkClient();
            if (networkClient == null) {
                return false;
            }

            String postRes = networkClient.post(url, headers, bytes, "application/json; charset=utf-8");

            if (postRes == null || postRes.length() == 0) {
                return false;
            } else {
                JSONObject response = new JSONObject(postRes);
                return isSuccess(response);
            }
        } catch (Throwable t) {
            LogUtils.error(TAG, "throwable in doSendActionsV3 : " + t.toString());
            return false;
        }
    }

    /**
     * True only when the reply's "message" field is exactly "success". A missing field reads as an
     * empty string, so it gives false.
     */
    public static boolean isSuccess(JSONObject response) throws JSONException {
        return response != null && "success".equals(response.optString("message"));
    }
}
