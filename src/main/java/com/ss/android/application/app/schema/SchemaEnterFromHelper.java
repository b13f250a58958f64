package com.ss.android.application.app.schema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger2;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemaEnterFromHelper {
    public static final String logTag = "f";

    /**
     * Picks the default enter_from: a search detail_source gives click_search, a notification
     * gives click_news_notify or click_news_alert (msg_from 2), and anything else gives
     * click_open_url. An enter_from value that is already set is kept.
     */
    public static void applyEnterFromExtras(Bundle bundle, EventParams eventParams, Intent intent) {
        String str = "detail_source";
        String str2 = "click_open_url";
        if (bundle != null) {
            String string = bundle.getString(str);
            if (string == null || !string.toLowerCase().contains("search")) {
                if (bundle.getBoolean("from_notification", false)) {
                    str2 = bundle.getInt("msg_from", 1) != 2 ? "click_news_notify" : "click_news_alert";
                }
            } else {
                str2 = "click_search";
            }
        }
        String str3 = "enter_from";
        if (eventParams == null) {
            eventParams = new EventParams(UrlRouter.class);
        }
        if (!eventParams.hasParam(str3)) {
            eventParams.putString(str3, str2);
        }
        if (intent != null) {
            intent.putExtras(eventParams.attachToBundle(null));
        }
    }

    public static void logAppShortcut(Uri uri) {
        // A null uri throws a NullPointerException here.
        if ("app_shortcut".equalsIgnoreCase(uri.getQueryParameter("from"))) {
            ForegroundTracker.setAppLaunchBy("App Shortcut");
            AppEvents.AppShortcutClick appShortcutClick = new AppEvents.AppShortcutClick();
            appShortcutClick.mShortcutId = uri.getQueryParameter("shortcut_id");
            EventReporter.reportEvent(appShortcutClick);
        }
    }

    public static Bundle extractEnterFromBundle(Uri uri, Bundle bundle, EventParams eventParams) {
        if (uri == null) {
            return bundle;
        }
        try {
            // Notification launches keep their own source, so the uri's enter_from is ignored for
            // them.
            if (bundle != null && bundle.getBoolean("from_notification", false)) {
                return bundle;
            }
            String enterFrom = uri.getQueryParameter("enter_from");
            if (TextUtils.isEmpty(enterFrom)) {
                return bundle;
            }
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Because a newly created EventParams never leaves this method, enter_from is only
            // recorded when the caller passes its own instance.
            if (eventParams == null) {
                eventParams = new EventParams(UrlRouter.class);
            }
            String detailSource = buildSourceJson(enterFrom);
            if (!TextUtils.isEmpty(detailSource)) {
                bundle.putString("detail_source", detailSource);
            }
            eventParams.putString("enter_from", enterFrom);
        } catch (Throwable th) {
            CrashReporter.logException(th);
        }
        return bundle;
    }

    private static String buildSourceJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("Source", str);
            return jSONObject.toString();
        } catch (JSONException e) {
            Logger2.c(logTag, "", e);
            return "";
        } catch (Throwable th) {
            CrashReporter.logException(th);
            return "";
        }
    }

    /**
     * Copies detail_source from bundle into bundle2, falling back to {"Source":"Open Url"} when it
     * is missing or empty. A new bundle is returned when bundle2 is null.
     */
    public static Bundle fillDetailSource(Bundle bundle, Bundle bundle2) {
        if (bundle2 == null) {
            bundle2 = new Bundle();
        }
        try {
            JSONObject jSONObject = new JSONObject();
            String str = "detail_source";
            String string = bundle == null ? null : bundle.getString(str);
            if (StringUtils.isEmpty(string)) {
                jSONObject.put("Source", "Open Url");
                bundle2.putString(str, jSONObject.toString());
            } else {
                bundle2.putString(str, string);
            }
            return bundle2;
        } catch (Exception unused) {
            return bundle2;
        }
    }
}
