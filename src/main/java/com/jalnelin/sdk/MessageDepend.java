/*
 * Process-wide singleton that supplies the push SDK's IPushDepend callbacks by forwarding them to
 * app services. Events go to AppLog, token-send results to SendGcmTokenUtil, sender and
 * notify-status results to NotifyStatsReporter, exceptions to CrashReporter, and notification
 * clicks to MessageHandler. Endpoint prefixes come from ApiEndpoints, and extra request parameters
 * come from the app locale. Aliyun and Meizu configs are null, and the Mi config is returned only
 * when both of its constants count as set.
 */
package com.jalnelin.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.jalnelin.token.SendGcmTokenUtil;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.MessageHandlerV21;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.HttpExceptionUtils;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.framework.config.PushHook;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.message.IPushLifeCycleListener;
import com.ss.android.pushmanager.IPushDepend;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MessageDepend implements IPushDepend {
    public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";
    private static final String TAG = "MessageDepend";
    /**
     * Volatile so that a thread skipping the lock in inst() sees a fully built instance.
     */
    private static volatile MessageDepend sInstance;

    @Override // com.ss.android.pushmanager.IPushDepend
    public void onEventV3(String event, JSONObject params) {
    }

    public String srvPrefix() {
        return ApiEndpoints.SRV_PREFIX;
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public boolean usePushStaticReceivers() {
        return false;
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static MessageDepend inst() {
        if (sInstance == null) {
            synchronized (MessageDepend.class) {
                if (sInstance == null) {
                    sInstance = new MessageDepend();
                }
            }
        }
        return sInstance;
    }

    private MessageDepend() {
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public void tryHookInit(Context context) {
        try {
            // The hook runs only in the main process, and any Exception, including one from the
            // initializer, is swallowed.
            if (AppStateUtils.isMainProcess()) {
                PushHook.Initializer initializer = PushHook.getInitializer();
                // With no initializer registered, nothing happens.
                if (initializer != null) {
                    initializer.init(context);
                }
            }
        } catch (Exception unused) {
        }
    }

    public String getSessionKey() {
        return AppLog.getSessionKey();
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson) {
        AppLog.onEvent(context, category, tag, label, value, extValue, extJson);
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public void sendMonitor(Context context, String service, JSONObject data) {
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public String getGcmPayloadName() {
        return "message";
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public Pair<String, String> getAliyunPushConfig() {
        return null;
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public Pair<String, String> getMiPushConfig() {
        // Both values must be non-empty and not the text "null" in any letter case; if either
        // fails, the caller gets null and no Mi Push config.
        if (!isKeyEmpty(MI_PUSH_APP_ID) && !isKeyEmpty(MI_PUSH_APP_KEY)) {
            return new Pair<>(MI_PUSH_APP_ID, MI_PUSH_APP_KEY);
        }
        return null;
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public Pair<String, String> getMzPushConfig() {
        return null;
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public int checkHttpRequestException(Throwable throwable, String[] remoteIp) {
        return HttpExceptionUtils.checkHttpRequestException(throwable, remoteIp);
    }

    public Map<String, String> localPushParamsNeeded() {
        return null;
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public IPushLifeCycleListener getIPushLifeCycleListener() {
        // Hands the SDK the shared PushLifeCycleListener, so listeners added to it receive the
        // SDK's lifecycle callbacks.
        return PushLifeCycleListener.getInstance();
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public void onClickNotPassThroughNotification(Context context, int id, String message, int type, String extra) {
        // The int argument id is not used; only the message, its type and the extra string are
        // passed on.
        MessageHandler.processMessageWithOptions(context, message, type, extra, false);
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public String iPrefix() {
        return ApiEndpoints.I_PREFIX;
    }

    public String siPrefix() {
        return ApiEndpoints.SI_PREFIX;
    }

    public String apiPrefix() {
        return ApiEndpoints.API_PREFIX;
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public void onTokenSendResponse(int errorCode, int respCode, String message, int triggerType, String request) {
        SendGcmTokenUtil.handleTokenSendResponse(errorCode, respCode, message, triggerType, request);
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public void handleUpdateSenderResponse(boolean success, String url, String request, String response) {
        // Both report methods pass the application from BaseApplication.getInstance rather than a
        // context from the SDK.
        NotifyStatsReporter.reportRequest(BaseApplication.getInstance(), success, url, request, response);
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public void handleNotifyStatusResponse(boolean success, String url, String response) {
        NotifyStatsReporter.reportResponse(BaseApplication.getInstance(), success, url, response);
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public Map<String, String> extraCommonParams() {
        // Builds a new map on each call, so a change of app locale shows up in the next request.
        return provideParamsForPushSdk();
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public void handleException(Throwable throwable) {
        CrashReporter.logException(throwable);
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public Class<?> getMessageHandlerV21Class() {
        return MessageHandlerV21.class;
    }

    /**
     * Adds "app_language" and "app_region" only when non-empty. For a locale with country "US",
     * app_region is "us". On an Exception, such as a null locale reaching getCountry, it logs and
     * returns whatever was already added, possibly an empty map.
     */
    private static Map<String, String> provideParamsForPushSdk() {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            Locale appLocale = AppData.getInstance().getCurrentLocale();
            String languageCode = LocaleUtils.toLanguageCode(appLocale);
            if (!StringUtils.isEmpty(languageCode)) {
                hashMap.put("app_language", languageCode);
            }
            String country = appLocale.getCountry();
            if (!StringUtils.isEmpty(country)) {
                hashMap.put("app_region", country.toLowerCase());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return hashMap;
    }

    private static boolean isKeyEmpty(String key) {
        // Besides null and "", the literal text "null" in any letter case, such as "NULL", also
        // counts as empty.
        return TextUtils.isEmpty(key) || "null".equalsIgnoreCase(key);
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public boolean allowInterceptRedbadgeMessage() {
        return false;
    }

    @Override // com.ss.android.pushmanager.IPushDepend
    public String filterUrl(Context context, String url) {
        // Returns the URL unchanged.
        return url;
    }
}
