/*
 * Uploads a user-settings JSON string to the settings endpoint on a worker thread and reports the
 * outcome to an optional Handler. An empty string or no network ends the run at once. Otherwise
 * the string is wrapped as a "user" object, posted through NetApiClient, and a successful API
 * response both records success in AppSettings and sends message 10005 carrying the original
 * string. Every failure ends with message 10006, whose arg1 is an error type.
 */
package com.ss.android.framework.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class SettingUploadThread extends AbsApiThread {

    final Context context;
    final Handler handler;
    final String userJson;
    final boolean doubleAttempt;

    /**
     * Used as the request path for the POST.
     */
    private static final String LOG_TAG = SettingsUrls.settingsPath;

    public SettingUploadThread(Context context, Handler handler, String userJson, boolean doubleAttempt) {
        this.context = context;
        this.handler = handler;
        this.userJson = userJson;
        this.doubleAttempt = doubleAttempt;
    }

    @Override
    public void run() {
        if (StringUtils.isEmpty(userJson)) {
            if (handler != null) {
                Message msg = handler.obtainMessage(10006, 18, 0);
                handler.sendMessage(msg);
            }
            return;
        }
        // A null context skips the connectivity check and goes straight to the request.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            if (handler != null) {
                Message msg = handler.obtainMessage(10006, 12, 0);
                handler.sendMessage(msg);
            }
            return;
        }
        int errorType = 18;
        // doubleAttempt allows one retry, so at most two requests are made.
        int max_retry_times = doubleAttempt ? 2 : 1;
        for (int i = 0; i < max_retry_times; i++) {
            try {
                JSONObject paramsJson = new JSONObject();
                // Parsing happens inside the try, so malformed userJson throws on each attempt,
                // and its mapped error type is what gets reported.
                JSONObject userObject = new JSONObject(userJson);
                paramsJson.put("user", userObject);
                String response = NetApiClient.getInstance().post(LOG_TAG, paramsJson.toString());
                if (!StringUtils.isEmpty(response)) {
                    JSONObject respJson = new JSONObject(response);
                    if (isApiSuccess(respJson)) {
                        AppSettings.getInstance().setSendUserSettingsResult(context, true);
                        if (handler != null) {
                            Message msg = handler.obtainMessage(10005, userJson);
                            handler.sendMessage(msg);
                        }
                        return;
                    }
                }
                // only exceptions are retried; an empty or failed response ends the attempts
                errorType = 17;
                break;
            } catch (Throwable e) {
                // Example: with doubleAttempt true, a first attempt that throws is retried. If the
                // second attempt then gets a failed response, the reported type is 17; if both
                // attempts throw, it is the second exception's mapped type.
                errorType = NetworkServiceHelper.mapExceptionToErrorType(context, e);
            }
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(10006, errorType, 0);
            handler.sendMessage(msg);
        }
    }
}
