package com.ss.android.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.config.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for intents, packages, urls, dialogs, the screen and small JSON merges.
 */
public class IntentHelper {

    // ---- the application and packages

    public static ApplicationInfo getApplicationInfo(Context context) {
        return context.getApplicationInfo();
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    public static String getDeviceId(Context context) {
        return AppLogManager.getDeviceId();
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /** The launcher intent of the package, or null when it has none. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return null;
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    public static Intent createLaunchIntent(Context context, String packageName) {
        return getLaunchIntent(context, packageName);
    }

    public static Intent createIntent(Context context, String packageName) {
        return getLaunchIntent(context, packageName);
    }

    public static boolean openApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (intent == null) {
            return false;
        }
        return startActivity(context, intent, null);
    }

    /** gp:// links: the package's page in the store, this app's when none is named. */
    public static boolean openPackage(Context context, String packageName) {
        return openUrl(context, "com.android.vending", "market://details?id="
                + (TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName));
    }

    public static boolean openAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        if (!canHandleIntent(context, intent, null)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        }
        return startActivity(context, intent, null);
    }

    /** Opens actionUrl in packageName when that app is installed, else in any app that takes it. */
    public static boolean openUrl(Context context, String packageName, String actionUrl) {
        if (context == null || TextUtils.isEmpty(actionUrl)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        if (!TextUtils.isEmpty(packageName) && isAppInstalled(context, packageName)) {
            intent.setPackage(packageName);
        }
        return startActivity(context, intent, null);
    }

    /** Opens the button's url; when no app takes it, the alert's link url instead. */
    public static boolean open(Context context, String linkUrl, String buttonUrl) {
        if (!TextUtils.isEmpty(buttonUrl)
                && canHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(buttonUrl)), null)) {
            return openUrl(context, null, buttonUrl);
        }
        return openUrl(context, null, linkUrl);
    }

    public static boolean canHandleIntent(Context context, Intent intent, String packageName) {
        if (context == null || intent == null) {
            return false;
        }
        Intent query = new Intent(intent);
        if (!TextUtils.isEmpty(packageName)) {
            query.setPackage(packageName);
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(query, 0);
        return list != null && !list.isEmpty();
    }

    /** Starts the intent with the extras given; from a non-activity context in a new task. */
    public static boolean startActivity(Context context, Intent intent, Bundle extras) {
        if (context == null || intent == null) {
            return false;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(ActivityManager am, int maxNum, int flags) {
        try {
            return am.getRecentTasks(maxNum, flags);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    // ---- contexts and dialogs

    /** True when the context is gone: null, or an activity that is finishing or destroyed. */
    public static boolean isContextInvalid(Object context) {
        if (context == null) {
            return true;
        }
        Object base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper
                && ((ContextWrapper) base).getBaseContext() != null
                && ((ContextWrapper) base).getBaseContext() != base) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof Activity) {
            Activity activity = (Activity) base;
            return activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
        }
        return false;
    }

    public static boolean isInvalidContext(Context context) {
        return isContextInvalid(context);
    }

    /** Dismisses a dialog that is showing, unless its activity is already gone. */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        if (isContextInvalid(dialog.getContext())) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // the window is already detached
        }
    }

    public static void dismissSafely(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void dismissSafely(PopupWindow popupWindow) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            // the window is already detached
        }
    }

    /** A popup over the lock screen goes once the user has unlocked the device. */
    public static boolean shouldDismissPopup(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km == null || !km.isKeyguardLocked();
    }

    // ---- screen and media

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static boolean isMediaPlaying(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isMusicActive();
    }

    /** Turns the screen on for the given seconds (the push message's "lightup"), when it is off. */
    @SuppressWarnings("deprecation")
    public static void lightUpScreen(Context context, int seconds) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isInteractive() || seconds <= 0) {
            return;
        }
        try {
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:lightUp");
            lock.acquire(seconds * 1000L);
        } catch (SecurityException e) {
            // no WAKE_LOCK permission
        }
    }

    public static void wakeScreen(Context context, int seconds) {
        lightUpScreen(context, seconds);
    }

    // ---- strings and urls

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isValid(String s) {
        return !TextUtils.isEmpty(s) && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** An http or https url with a host. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return isWebUrl(url) && !TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isUrlValid(String url) {
        return isValidUrl(url);
    }

    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** A url the WebView loads itself: web pages and the about:, data:, javascript: schemes. */
    public static boolean isNativeScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return isWebUrl(url) || "about".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme);
    }

    public static boolean canLoadInWebView(String url) {
        return isNativeScheme(url);
    }

    public static boolean isInternalUrl(String url) {
        return isNativeScheme(url);
    }

    /** A url of the app's own hosts. */
    public static boolean isAppUrl(String url) {
        if (!isWebUrl(url)) {
            return false;
        }
        String host = Uri.parse(url.trim()).getHost();
        if (host == null) {
            return false;
        }
        return (ApiEndpoints.hostSuffix != null && host.endsWith(ApiEndpoints.hostSuffix))
                || (ApiEndpoints.altHostSuffix != null && host.endsWith(ApiEndpoints.altHostSuffix));
    }

    /** Neither a web page nor an intent: url, a scheme some app handles (sslocal://, market://). */
    public static boolean isAppScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return !TextUtils.isEmpty(scheme) && !isNativeScheme(url) && !isIntentUrl(url);
    }

    public static boolean isIntentUrl(String url) {
        return url != null && url.trim().toLowerCase().startsWith("intent:");
    }

    public static boolean isLocalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("/") || path.startsWith("file://");
    }

    // ---- JSON

    /** Copies every key of extra into target (a new object when target is null). */
    public static JSONObject mergeJson(JSONObject target, JSONObject extra) {
        JSONObject result = target != null ? target : new JSONObject();
        if (extra == null) {
            return result;
        }
        Iterator<String> keys = extra.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                result.put(key, extra.opt(key));
            } catch (JSONException e) {
                // null key, never from keys()
            }
        }
        return result;
    }

    private static JSONObject mergeJsonString(JSONObject target, String extraJson) {
        try {
            return mergeJson(target, TextUtils.isEmpty(extraJson) ? null : new JSONObject(extraJson));
        } catch (JSONException e) {
            return target != null ? target : new JSONObject();
        }
    }

    public static JSONObject mergeTeaExtra(JSONObject log, String teaExtra) {
        return mergeJsonString(log, teaExtra);
    }

    public static JSONObject appendSource(JSONObject detailSource, String openLog) {
        return mergeJsonString(detailSource, openLog);
    }

    public static JSONObject putDetailSource(JSONObject json, String detailSource) {
        JSONObject result = json != null ? json : new JSONObject();
        if (!TextUtils.isEmpty(detailSource)) {
            try {
                result.put("detail_source", detailSource);
            } catch (JSONException e) {
                // constant key
            }
        }
        return result;
    }
}
