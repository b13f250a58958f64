/*
 * A background thread that posts one user action, built as a BatchAction, straight to the server
 * and reports the outcome to a Handler. run picks sendWithRetry for a single item or sendItems for
 * a list, then sends message 1005 on success or 1006 on failure, with the action as the message
 * object. The static senders wrap the JSON in an actions array, or in a groups payload for
 * delete_history. They retry only when shouldStopRetry maps the thrown error to type 13 or 14.
 * fetchResult makes the same post as sendWithRetry but returns the parsed response instead of a
 * success flag.
 */
package com.ss.android.application.app.batchaction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchActionThread extends AbsApiThread {

    private final Context appContext;
    private final Handler handler;
    /**
     * Both constructors set this to 1, and it is passed to toJsonWithType as the type, so
     * single-item posts carry group_id and item_id.
     */
    private final int mode;

    /**
     * minTime 不参与事件发送
     */
    private BatchAction action;
    /**
     * Counts attempts, not extra retries: 1 means a single try, and 0 or less means no request at
     * all.
     */
    private int retryCount = 1;

    /** 对单条feed的操作 */
    public BatchActionThread(Context context, Handler handler, String action, List<Integer> reasons, long feedSourceTime,
                             SpipeItem item, long minTime,
                             List<PlatformItem> recommends, int retry) {
        super("ActionThread2");

        appContext = context.getApplicationContext();
        this.handler = handler;
        this.action = new BatchAction(action, feedSourceTime, item, recommends, reasons);
        this.action.minTime = minTime;
        this.retryCount = retry;
        this.mode = 1;
    }


    /** 对多条feed的操作 */
    public BatchActionThread(Context context, Handler handler, String action, long feedSourceTime,
                             List<SpipeItem> items, long minTime,
                             List<PlatformItem> recommends, int retry) {
        super("ActionThread2");

        appContext = context.getApplicationContext();
        this.handler = handler;
        this.action = new BatchAction(action, feedSourceTime, items, recommends);
        this.action.minTime = minTime;
        this.retryCount = retry;
        this.mode = 1;
    }


    @Override
    public void run() {
        boolean ok;
        // A single item takes priority. An action with neither an item nor a non-empty list fails
        // without making any request.
        if (action.item != null) {
            ok = sendWithRetry(action, appContext, mode, retryCount);
        } else if (action.items != null && action.items.size() > 0) {
            ok = sendItems(action, appContext, retryCount);
        } else {
            ok = false;
        }

        int msg = 1005;
        if (!ok) {
            msg = 1006;
        }

        if (handler != null) {
            // The BatchAction is the message object, so the handler can tell which action
            // finished.
            Message m = handler.obtainMessage(msg, action);
            handler.sendMessage(m);
        }
    }

    public static boolean sendWithRetry(BatchAction action, Context appContext,
                                        int mode, int retryTimes) {
        // A null action or an empty action type fails before any network call.
        if (action == null || StringUtils.isEmpty(action.actionType)) {
            return false;
        }

        String json = action.toJsonWithType(mode);
        if (StringUtils.isEmpty(json)) {
            return false;
        }

        int retryConnectTimeout = 0;
        // Only thrown errors are retried; a response that parses but is not a success returns
        // false at once.
        while(retryConnectTimeout < retryTimes) {
            try {
                JSONArray array = new JSONArray();
                // The payload is rebuilt from the string on each attempt, giving
                // {"actions":[record]}.
                array.put(new JSONObject(json));
                JSONObject data = new JSONObject();
                data.put("actions", array);
                return postJson(data);
            } catch (Throwable ex) {
                if (shouldStopRetry(appContext, ex)) {
                    break;
                }

                ++retryConnectTimeout;
            }
        }
        return false;
    }

    /**
     * Returns null when the action cannot be serialized, when every attempt is used up or when a
     * non-retryable error occurs. Otherwise it returns the response body parsed by Gson into
     * ApiResponse.
     */
    public static ApiResponse<Object> fetchResult(BatchAction action, Context appContext,
                                                int mode, int retryTimes) {
        if (action == null || StringUtils.isEmpty(action.actionType)) {
            return null;
        }

        String json = action.toJsonWithType(mode);
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        int retryConnectTimeout = 0;
        while(retryConnectTimeout < retryTimes) {
            try {
                JSONArray array = new JSONArray();
                array.put(new JSONObject(json));
                JSONObject data = new JSONObject();
                data.put("actions", array);
                // Same payload as sendWithRetry, but the raw body is kept for Gson instead of
                // being judged by isApiSuccess.
                String obj = postRaw(data);
                return GsonHolder.getGson().fromJson(
                        obj,
                        new TypeToken<ApiResponse<Object>>() {
                        }.getType());

            } catch (Throwable ex) {
                if (shouldStopRetry(appContext, ex)) {
                    break;
                }

                ++retryConnectTimeout;
            }
        }
        return null;
    }

    public static boolean sendItems(BatchAction action, Context appContext, int retryTimes) {
        if (action == null || StringUtils.isEmpty(action.actionType)) {
            return false;
        }

        int retryConnectTimeout = 0;
        while(retryConnectTimeout < retryTimes) {
            try {
                JSONObject con = new JSONObject();
                JSONArray array = new JSONArray();
                // 单独处理删除历史
                if (TextUtils.equals(action.actionType, "delete_history")) {
                    for (SpipeItem item : action.items) {
                        String json = action.toGroupJson(item);
                        if (StringUtils.isEmpty(json)) {
                            continue;
                        }
                        array.put(new JSONObject(json));
                    }
                    // With no usable items both keys are left out, and an empty object is still
                    // posted.
                    if (array.length() > 0) {
                        con.put("groups", array);
                        con.put("type", "read");
                    }

                    return postDeleteHistory(con);
                } else {
                    // Other list actions send one full record per item, each with the article
                    // target type and the same action time.
                    for (SpipeItem item : action.items) {
                        String json = action.toItemJson(item);
                        if (StringUtils.isEmpty(json)) {
                            continue;
                        }
                        array.put(new JSONObject(json));
                    }
                    if (array.length() > 0) {
                        con.put("actions", array);
                    }

                    return postJson(con);
                }
            } catch (Throwable ex) {
                if (shouldStopRetry(appContext, ex)) {
                    break;
                }

                ++retryConnectTimeout;
            }
        }
        return false;
    }

    /**
     * A null or empty body counts as failure. Otherwise isApiSuccess judges the parsed JSON, and a
     * malformed body throws to the caller's retry check.
     */
    private static boolean postJson(JSONObject data) throws Exception {
        String result = postRaw(data);
        if (result == null || result.length() == 0) {
            return false;
        }

        JSONObject obj = new JSONObject(result);
        return isApiSuccess(obj);
    }

    private static String postRaw(JSONObject data) throws Exception {
        // A fresh timestamp is appended on each call, so every retry posts to a new URL.
        String url = NetworkServiceHelper.appendTimestamp(BuzzApiUrls.actionPushUrl);
        return NetApiClient.getInstance().post(url, data.toString());
    }

    private static Boolean postDeleteHistory(JSONObject data) throws Exception {
        String url = BuzzApiUrls.historyDeleteUrl;
        String result = NetApiClient.getInstance().post(url, data.toString());
        if (result == null || result.length() == 0) {
            return false;
        }

        JSONObject obj = new JSONObject(result);
        return isApiSuccess(obj);
    }

    // only error types 13 and 14 are retried
    private static boolean shouldStopRetry(Context appContext, Throwable ex) {
        int err = NetworkServiceHelper.mapExceptionToErrorType(appContext, ex);
        boolean stop = (err != 13 && err != 14);
        return stop;
    }
}
