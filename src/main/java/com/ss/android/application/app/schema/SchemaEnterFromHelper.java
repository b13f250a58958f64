/*
 * Works out where a screen was opened from and records it as an enter_from event parameter, a
 * detail_source JSON string in the bundle and intent extras. It also reports app shortcut
 * launches. Missing bundles or event params are created locally, and failures are logged instead
 * of being thrown.
 */
package com.ss.android.application.app.schema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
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
     * The default is "click_open_url". A detail_source containing "search" in any case gives
     * "click_search". Otherwise a from_notification bundle gives "click_news_alert" when msg_from
     * is 2, and "click_news_notify" when msg_from is any other value, including the default of 1.
     */
    public static void applyEnterFromExtras(Bundle bundle, EventParams eventParams, Intent intent) {
        String enterFrom = "click_open_url";
        if (bundle != null) {
            String detailSource = bundle.getString("detail_source");
            if (detailSource == null || !detailSource.toLowerCase().contains("search")) {
                if (bundle.getBoolean("from_notification", false)) {
                    enterFrom = bundle.getInt("msg_from", 1) != 2 ? "click_news_notify" : "click_news_alert";
                }
            } else {
                enterFrom = "click_search";
            }
        }
        if (eventParams == null) {
            eventParams = new EventParams(UrlRouter.class);
        }
        // An enter_from that is already set is kept, so the computed value only fills a gap.
        if (!eventParams.hasParam("enter_from")) {
            eventParams.putString("enter_from", enterFrom);
        }
        if (intent != null) {
            intent.putExtras(eventParams.attachToBundle(null));
        }
    }

    /**
     * The uri must not be null. Only a from value of "app_shortcut", compared without case, sets
     * the launch source and reports the click with its shortcut_id.
     */
    public static void logAppShortcut(Uri uri) {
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
            // Notification bundles are returned untouched, so their own source is not overwritten
            // by the link's enter_from.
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
            if (eventParams == null) {
                eventParams = new EventParams(UrlRouter.class);
            }
            // For example, ?enter_from=push stores detail_source {"Source":"push"} and puts
            // enter_from=push into eventParams. If eventParams was null, the new instance is only
            // local.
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

    /**
     * Returns "" for an empty source or on any error, and the caller then skips putting
     * detail_source.
     */
    private static String buildSourceJson(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            json.put("Source", source);
            return json.toString();
        } catch (JSONException e) {
            Logger.i(logTag, "", e);
            return "";
        } catch (Throwable th) {
            CrashReporter.logException(th);
            return "";
        }
    }

    /**
     * Copies detail_source from source into target, falling back to {"Source":"Open Url"} when it
     * is missing or empty. A new bundle is returned when target is null.
     */
    public static Bundle fillDetailSource(Bundle source, Bundle target) {
        if (target == null) {
            target = new Bundle();
        }
        try {
            JSONObject json = new JSONObject();
            String detailSource = source == null ? null : source.getString("detail_source");
            if (StringUtils.isEmpty(detailSource)) {
                json.put("Source", "Open Url");
                target.putString("detail_source", json.toString());
            } else {
                target.putString("detail_source", detailSource);
            }
            return target;
        } catch (Exception unused) {
            return target;
        }
    }
}
