package com.ss.android.lockscreen.http.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.lockscreen.LockScreenApps;
import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.settings.LockScreenSettings;
import com.ss.android.lockscreen.settings.store.AppSettings;
import com.ss.android.lockscreen.utils.LocaleUtils;

import org.json.JSONObject;

/**
 * The lock screen's server URLs on the app's API host, with the host app's common params.
 */
public class RequestUrlBuilder {

    /** The app's API host. */
    static final String API_BASE_URL = "https://i.isnssdk.com";

    /** A system property that points the API at another server, such as one on this machine. */
    public static final String BASE_URL_PROPERTY = "app.api.base_url";

    /**
     * Appended to the base URL as is, so the base must not end with a slash.
     */
    static final String FEED_PATH = "/api/830/lockscreen/stream";
    static final String APP_LIST_PATH = "/api/830/lockscreen/app_list";
    static final String APP_SETTING_PATH = "/api/830/lockscreen/settings";
    static final String DISLIKE_PATH = "/api/830/lockscreen/action";

    public static String getBaseUrl() {
        // An unset or empty property falls back to API_BASE_URL; a set value replaces scheme and
        // host together.
        String base = System.getProperty(BASE_URL_PROPERTY);
        return TextUtils.isEmpty(base) ? API_BASE_URL : base;
    }

    /**
     * Asks for cells older than the oldest one loaded so far; a null category takes the server's
     * default.
     */
    public static String buildFeedUrl(Context context, String category) {
        Uri.Builder builder = newBuilder(FEED_PATH);
        if (!TextUtils.isEmpty(category)) {
            builder.appendQueryParameter("category", category);
        }
        AppSettings settings = LockScreenSettings.getAppSettings();
        if (settings != null) {
            // The long is sent as decimal text.
            builder.appendQueryParameter("max_behot_time", String.valueOf(settings.getLastStreamMaxBeHotTime()));
        }
        return build(builder);
    }

    /**
     * Sends this app's package and version, so the server can answer with the host priorities.
     */
    public static String buildAppListUrl(Context context) {
        Uri.Builder builder = newBuilder(APP_LIST_PATH);
        // Its toString text is percent-encoded by appendQueryParameter.
        builder.appendQueryParameter("apps", LockScreenApps.getSelfInfo().toString());
        return build(builder);
    }

    public static String buildAppSettingUrl(Context context) {
        return build(newBuilder(APP_SETTING_PATH));
    }

    public static String buildDislikeUrl(Context context) {
        return build(newBuilder(DISLIKE_PATH));
    }

    /**
     * The API answers {"message": "success", ...} when a request worked.
     */
    public static boolean isSuccess(JSONObject response) {
        // optString gives "" for a missing message, so a missing message counts as failure.
        return response != null && "success".equals(response.optString("message"));
    }

    private static Uri.Builder newBuilder(String path) {
        return Uri.parse(getBaseUrl() + path).buildUpon();
    }

    private static String build(Uri.Builder builder) {
        // Without a host delegate, only language is appended.
        LockScreenHost.HostDelegate host = LockScreenManager.getInstance().getHostDelegate();
        if (host != null) {
            // Null or empty values are left out; version_code below is always sent, 0 when
            // unknown.
            appendIfSet(builder, "device_id", host.getDeviceId());
            appendIfSet(builder, "user_id", host.getUserId());
            appendIfSet(builder, "aid", host.getAppKey());
            appendIfSet(builder, "app_name", host.getAppName());
            appendIfSet(builder, "version_name", host.getVersionName());
            builder.appendQueryParameter("version_code", String.valueOf(host.getVersionCode()));
            appendIfSet(builder, "channel", host.getChannel());
        }
        // The bare language code, such as "en", without the country.
        builder.appendQueryParameter("language", LocaleUtils.getAppLocale().getLanguage());
        return builder.build().toString();
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
