/*
 * Fetches app settings from the server and hands the parsed result to a callback. run() checks
 * connectivity, builds the settings URL from the static path plus query flags, and fetches the
 * body as plain text. When the JSON reply passes isApiSuccess, it copies the fields of the "data"
 * object into a SettingsData. The callback gets that object on success and null on every other
 * outcome, so callers must treat null as "no settings this time". useDefault both adds a query
 * parameter and is echoed into the result.
 */
package com.ss.android.framework.setting;

import android.content.Context;

import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFetchThread extends AbsApiThread {
    private static final String settingsUrl;

    static {
        settingsUrl = SettingsUrls.settingsPath;
    }

    final Context context;
    final SettingsCallback callback;
    final boolean useDefault;

    public SettingsFetchThread(Context context, SettingsCallback callback, boolean useDefault) {
        this.context = context;
        this.callback = callback;
        this.useDefault = useDefault;
    }

    @Override
    public void run() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // The query always starts with ?app=1; with useDefault true the URL ends in
                // ?app=1&default=1, otherwise it ends in ?app=1.
                StringBuilder sb = new StringBuilder();
                sb.append(settingsUrl);
                sb.append("?app=1");
                if(useDefault) {
                    sb.append("&default=1");
                }
                String url = sb.toString();

                String respStr = NetApiClient.getInstance().getPlain(url);
                if (!StringUtils.isEmpty(respStr)) {
                    JSONObject obj = new JSONObject(respStr);
                    if (isApiSuccess(obj)) {
                        JSONObject dataObj = obj.optJSONObject("data");
                        SettingsData settings = new SettingsData();
                        settings.useDefault = useDefault;
                        settings.defaultSettings = dataObj.optJSONObject("default");
                        settings.appSettings = dataObj.optJSONObject("app");
                        // Each optional field is read in its own try, so a missing or mistyped key
                        // leaves only that field null and the rest are still delivered.
                        try {
                            settings.serverTime = Long.valueOf(dataObj.getLong("server_time"));
                        } catch (JSONException e) {
                            //ignore
                        }
                        try {
                            settings.userId = dataObj.getString("user_id");
                        } catch (JSONException e) {
                            //ignore
                        }
                        try {
                            settings.userIsLogin = Integer.valueOf(dataObj.getInt("user_is_login"));
                        } catch (JSONException e) {
                            //ignore
                        }
                        if (callback != null) {
                            callback.onSettingsLoaded(settings);
                        }
                        // Returning here skips the null callback below; any other way out of the
                        // try falls through to it.
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            // The mapped error type is discarded; the exception only ends the attempt, and the
            // null callback below still runs.
            NetworkServiceHelper
                    .mapExceptionToErrorType(context, e);
        }
        if (callback != null) {
            callback.onSettingsLoaded(null);
        }
    }

    /**
     * The boxed fields stay null when the server left them out, so "absent" can be told apart from
     * zero or false.
     */
    public static class SettingsData {
        public Integer userIsLogin;
        public String userId;
        public Long serverTime;
        public JSONObject defaultSettings;
        public JSONObject appSettings;
        public boolean useDefault;
    }

    public interface SettingsCallback {
        void onSettingsLoaded(SettingsData settingsData);
    }

}
