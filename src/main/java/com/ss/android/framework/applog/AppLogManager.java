/*
 * Central facade over the app log SDK. init configures storage names, listeners, ids and locale
 * once, then attaches the advertising id and starts the SDK. The other methods forward lifecycle
 * callbacks, events, ad events and common params to the SDK, and read persisted values from
 * AppLogSettings. sEnabled guards init against a second run, and sInitialized records whether its
 * synchronous path completed. Lifecycle forwarding skips notification popup activities, so no
 * lifecycle call reaches the SDK for them.
 */
package com.ss.android.framework.applog;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.jalnelin.sdk.PushSdkHelper;
import com.ss.android.GlobalStrings;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.lockscreen.AbsNotifyPopupWindowActivity;
import com.ss.android.common.applog.AppLog;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.retrofit.util.UrlUtils;
import com.ss.android.framework.setting.SettingsFetchThread;
import com.ss.android.framework.statistic.AdvertisingIdHelper;
import com.ss.android.framework.statistic.AppLogDelegate;
import com.ss.android.framework.statistic.ForegroundTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class AppLogManager {
    /**
     * Set on entry to init, so any later call returns at once, even if the first call failed
     * partway.
     */
    public static boolean sEnabled;
    /**
     * True only when the synchronous init path finished without an exception. It stays false when
     * init fell back to waiting for the advertising id. It is volatile so that isInitialized sees
     * the value written inside init on other threads.
     */
    private static volatile boolean sInitialized;

    /**
     * These endpoints are parsed once, when the class loads, and are matched by isSpecialUri.
     */
    private static final Uri sUriFirst = Uri.parse(AppApiUrls.appLogUrl);
    private static final Uri sUriSecond = Uri.parse(AppApiUrls.appLogAltUrl);
    private static final Uri sUriThird = Uri.parse(AppApiUrls.logSettingsUrl);
    private static final Uri sUriFourth = Uri.parse(AppApiUrls.deviceRegisterUrl);
    private static final Uri sUriFifth = Uri.parse(AppApiUrls.appAlertCheckUrl);
    private static final Uri sUriSixth = Uri.parse(AppApiUrls.appLogV2Url);

    /**
     * The method is synchronized together with the sEnabled check, so concurrent callers run the
     * setup only once.
     */
    public static synchronized void init(Context appCtx) {
        if (sEnabled) return;
        sEnabled = true;

        // Storage names, the params source and the listeners are all set before
        // AppLogInitializer.init starts the SDK near the end of the try block.
        com.ss.android.common.applog.AppLog.setDBName("ss_app_log_v3.db");
        com.ss.android.common.applog.AppLog.setSPName("applog_stats_v3");
        com.ss.android.common.applog.AppLog.setEncryptCountSPName("app_log_encrypt_switch_count_v3");
        com.ss.android.common.applog.AppLog.setAppContext(new AppLogParams());

        com.ss.android.common.applog.AppLog.setConfigUpdateListener(AppLogConfigListener.INSTANCE);
        setDeviceRegisterListener(DeviceRegisterListener.INSTANCE);
        DeviceRegisterManager.setRegisterUrl(AppApiUrls.deviceRegisterUrl);
        com.ss.android.common.applog.AppLog.setDelegate(new AppLogDelegate());

        // The channel and app id repeat the literals in AppInfoProvider and AppLogParams, so keep
        // all three in step when one changes.
        com.ss.android.common.applog.AppLog.setChannel("gp");
        com.ss.android.common.applog.AppLog.setAppId(1211);
        com.ss.android.common.applog.AppLog.setReleaseBuild("8c22bbd_20190425");

        com.ss.android.common.applog.AppLog.setDebug(false);

        // Set language and region
        AppLogManager.refreshLocaleIds("applogv3_init");

        // Reads the current log level and writes the same value back.
        Logger.setLogLevel(Logger.getLogLevel());

        // If the advertising id is not available yet, finish the init once it arrives.
        try {
            // The id is looked up directly only when the helper reports that one is available;
            // otherwise the SDK starts without an advertising id on this path.
            if (AdvertisingIdHelper.hasAdvertisingId()) {
                String advertisingId = AdvertisingIdHelper.getAdvertisingIdBlocking();
                com.ss.android.common.applog.AppLog.setGoogleAid(advertisingId);
            }

            PushSdkHelper.initPushSdkIntoAppLog(appCtx);
            AppLogInitializer.init(appCtx);
            // Subscribing with no callbacks only triggers the observable; any value it emits is
            // not used here.
            AdvertisingIdHelper.getAdvertisingIdObservable().subscribe();

            sInitialized = true;
        } catch (Exception e) {
            // Reached only when a step in the try throws, such as the id lookup, push setup or SDK
            // start. The whole sequence is then deferred to each id the observable emits: push
            // setup first, then the advertising id, then SDK start. Errors from the observable are
            // swallowed, and sInitialized stays false on this path.
            AdvertisingIdHelper.getAdvertisingIdObservable()
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() { }

                        @Override
                        public void onError(Throwable e) { }

                        @Override
                        public void onNext(String advertisingId) {
                            PushSdkHelper.initPushSdkIntoAppLog(appCtx);
                            com.ss.android.common.applog.AppLog.setGoogleAid(advertisingId);
                            AppLogInitializer.init(appCtx);
                        }
                    });
        }
    }

    public static void setDeviceRegisterListener(DeviceRegisterManager.Listener listener) {
        DeviceRegisterManager.setListener(listener);
    }

    public static String getDeviceId() {
        return com.ss.android.common.applog.AppLog.getDeviceId();
    }

    public static String getAppSession() {
        return com.ss.android.common.applog.AppLog.getAppSession();
    }

    public static void putAppLogParams(final Map<String, String> params) {
        fillAppLogParams(params, false);
    }

    /**
     * The SDK fills params in place, so the map must be mutable. With useCache true, only the SDK
     * common params are added and the advertising id lookup is skipped.
     */
    public static void fillAppLogParams(
            final Map<String, String> params, boolean useCache
    ) {
        com.ss.android.common.applog.AppLog.putCommonParams(params);

        Logger.debug("AppLogV3CacheHelper", "getSSIDs: " + params.get("device_id"));

        if (useCache) return;

        String advertisingId = AdvertisingIdHelper.getAdvertisingIdBlocking();
        // When the id is null, no gaid entry is added and the SDK is not touched.
        if (advertisingId == null) return;
        params.put("gaid", advertisingId);
        // The id always goes into params as gaid when non-null. It is also pushed to the SDK, but
        // only when it differs from GlobalStrings.getFirstString(): an equal string is added to
        // params and not pushed.
        if (!TextUtils.equals(GlobalStrings.getFirstString(), advertisingId)) {
            com.ss.android.common.applog.AppLog.setGoogleAid(advertisingId);
        }
    }

    public static List<String> getFbReadPermissions() {
        return AppLogSettings.getInstance().fbReadPermissions.getObject();
    }

    public static List<com.ss.android.common.applog.AppLog.UrlRule> getUrlRules() {
        // The url rules come from the persisted http event config, which
        // AppLogSettings.applyGlobalConfig writes.
        return AppLogSettings.getInstance().httpEventConfig.getObject().urlRules;
    }

    /**
     * Returns true when the url matches any of the six stored endpoints according to
     * UrlUtils.isSameUrl. The order of the checks does not change the result.
     */
    public static boolean isSpecialUri(String requestUrl) {
        Uri uri;
        uri = Uri.parse(requestUrl);
        return UrlUtils.isSameUrl(uri, sUriThird) ||
               UrlUtils.isSameUrl(uri, sUriSecond) ||
               UrlUtils.isSameUrl(uri, sUriFirst) ||
               UrlUtils.isSameUrl(uri, sUriFourth) ||
               UrlUtils.isSameUrl(uri, sUriFifth) ||
               UrlUtils.isSameUrl(uri, sUriSixth);
    }

    public static String getServerUserId() {
        return AppLogSettings.getInstance().serverUserId.getValue();
    }

    public static String getUninstallSurveyUrl() {
        return AppLogSettings.getInstance().uninstallSurveyUrl.getValue();
    }

    public static void onEvent(String eventName, JSONObject extra) {
        // A null or empty event name is dropped before it is logged or sent.
        if (TextUtils.isEmpty(eventName)) return ;

        logEvent(eventName, extra);
        sendEvent(BaseApplication.getInstance(), eventName, extra);
    }

    private static void logEvent(String label, JSONObject extra) {
        if (Logger.isDebug()) {
            // The string is built only when debug logging is on, and a null extra prints as null.
            String desc = (extra == null) ? "null" : extra.toString();
            Logger.debug("AppLogTag", "onNext: " + label + " " + desc);
        }
    }

    public static void sendEvent(Context context, String eventName, JSONObject params) {
        com.ss.android.common.applog.AppLog.onEvent(context, eventName, params);
    }

    public static void onResume(Context context) {
        // Popup activities are skipped in onResume, onPause and onStop alike, so none of these
        // calls reaches the SDK for them.
        if (isPopupActivity(context)) return;
        com.ss.android.common.applog.AppLog.onResume(context);
    }

    public static void onPause(Context context) {
        if (isPopupActivity(context)) return;
        com.ss.android.common.applog.AppLog.onPause(context);
        // A pause is forwarded twice, once as a pause and once as an activity pause.
        com.ss.android.common.applog.AppLog.onActivityPause(context);
    }

    public static void onStop(Context context) {
        if (isPopupActivity(context)) return;
        com.ss.android.common.applog.AppLog.onStop(context);
    }

    /**
     * Reads language and region back from the SDK and reports through LocaleHelper when either is
     * empty. It then logs the pair and writes the same pair into the SDK; the caller string only
     * tags those reports.
     */
    public static void refreshLocaleIds(String caller) {
        String newLang = com.ss.android.common.applog.AppLog.getLanguage();
        String newRegion = com.ss.android.common.applog.AppLog.getRegion();

        if (TextUtils.isEmpty(newLang) || TextUtils.isEmpty(newRegion)) {
            LocaleHelper.reportEmptyLocale(caller);
        }
        LocaleHelper.logLocaleStatistic(caller, newLang, newRegion);

        com.ss.android.common.applog.AppLog.setLanguageAndRegion(newLang, newRegion);
    }

    public static void applySettings(SettingsFetchThread.SettingsData data) {
        // The server user id is persisted first. The server time is then pushed to the SDK only
        // when the settings carry one, and a JSONException from that update is ignored. Foreground
        // tracking is re-initialised either way.
        AppLogSettings.getInstance().applySettings(data);

        if (data.serverTime != null) {
            try {
                com.ss.android.common.applog.AppLog.getInstance().updateServerTime(data.serverTime);
            } catch (JSONException e) {
                // Ignored.
            }
        }

        ForegroundTracker.init(BaseApplication.getInstance());
    }

    public static void applyLogConfig(AppLogConfig logConfig) {
        // The interval and the launch flag are each applied only when the config carries them. The
        // SDK is then told the current session and device ids in every case.
        if (logConfig.batchEventInterval != null) {
            com.ss.android.common.applog.AppLog.getInstance().setBatchEventInterval(logConfig.batchEventInterval);
        }
        if (logConfig.sendLaunchTimely != null) {
            com.ss.android.common.applog.AppLog.getInstance().setSendLaunchTimely(logConfig.sendLaunchTimely);
        }

        com.ss.android.common.applog.AppLog.getInstance().onIdsUpdated(
                com.ss.android.common.applog.AppLog.getAppSession(),
                com.ss.android.common.applog.AppLog.getDeviceId()
        );
    }

    public static void sendAdEvent(AdEvent event) {
        // A null event is ignored; otherwise its fields are sent with the application instance as
        // the context.
        if (event == null) {
            return;
        }
        sendAdEvent(BaseApplication.getInstance(), event.getSource(), event.getCategory(),
                event.getTag(), event.getValue(), event.getExtValue(), event.getExtraJson());
    }

    /** The names other callers use for sendAdEvent. */
    public static void sendEvent(AdEvent event) {
        sendAdEvent(event);
    }

    public static void logAdEvent(AdEvent event) {
        sendAdEvent(event);
    }

    public static void onEvent(AdEvent event) {
        sendAdEvent(event);
    }

    public static void sendAdEvent(
            Context ctx, String source, String category, String tag, long value, long extValue,
            JSONObject extra
    ) {
        // Returns without sending anything when the context is null.
        if (ctx == null) return;
        com.ss.android.common.applog.AppLog.onAdEvent(ctx, source, category, tag, value, extValue, extra);
    }

    public static void flush() {
        com.ss.android.common.applog.AppLog.flush();
    }

    /**
     * Wipes app log preferences, openudid preferences and three cache directories.
     * getExternalCacheDir can return null when external storage is unavailable; its directory is
     * then skipped.
     */
    public static void clearCache(Context context) {
        context.getSharedPreferences("applog_stats_v3", Context.MODE_PRIVATE).edit()
                .clear()
                .apply();

        // Clear openudid.
        context.getSharedPreferences("snssdk_openudid", Context.MODE_PRIVATE).edit()
                .clear()
                .apply();

        List<String> fileNames = new ArrayList<>();
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            // This is the bytedance folder beside the external cache directory: a cache dir of
            // /data/pkg/cache gives /data/pkg/bytedance.
            fileNames.add(externalCacheDir.getParent() + "/bytedance");
        }
        fileNames.add(Environment.getExternalStorageDirectory().getPath() +
                "/Android/data/com.snssdk.api/bytedance");
        fileNames.add(Environment.getExternalStorageDirectory().getPath() +
                "/bytedance");

        // One try covers every path, so an exception on one path stops the deletion of the paths
        // after it.
        try {
            for (String targetPath : fileNames) {
                Logger.info("CacheHelper", "Try to delete: " + targetPath);
                File path = new File(targetPath);
                // Only plain files directly inside each directory are deleted, and subdirectories
                // are left alone. The later delete on the path removes a plain file, or a
                // directory only if it is empty by then.
                if (path.isDirectory() && path.listFiles() != null) {
                    for (File f : path.listFiles()) {
                        Logger.info("CacheHelper", "listFiles: " + f);
                        if (!f.isDirectory()) { //  is file
                            f.delete();
                            Logger.info("CacheHelper", "Delete: " + f);
                        }
                    }
                }
                path.delete();
            }
        } catch (Exception e) {
            Logger.error("CacheHelper", "", e);
        }
        Logger.debug("AppLogV3CacheHelper", "clear sp finished");
    }

    public static void setEnabled(Context context, boolean enabled) {
        // This uses the SDK's context-taking getInstance, unlike the other forwarding methods.
        AppLog.getInstance(context).setEnabled(enabled);
    }

    public static boolean isDeviceRegistered(Context context) {
        return DeviceRegisterManager.isRegistered(context);
    }

    public static boolean isPopupActivity(Context context) {
        // Only popup window activities match; any other context, including null, gives false.
        if (context instanceof AbsNotifyPopupWindowActivity) return true;

        return false;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
