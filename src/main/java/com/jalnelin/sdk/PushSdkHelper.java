/*
 * Static setup for the push SDK. initPushSdk registers MessageDepend, configures channels,
 * initialises MessageAppManager with fixed app details and registers a message handler, at most
 * once per process. initPushSdkSettings applies settings and checks notification status.
 * initPushSdkIntoAppLog enables AppLog and, in the main process only, wires config-update
 * listeners. isPushSdkUrl tells whether a URL points at one of the SDK's three endpoints.
 */
package com.jalnelin.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnelin.sdk.status.PushNotifyStatusController;
import com.jalnelin.sdk.util.AppLogListener;
import com.jalnelin.sdk.util.MessageConfig;
import com.ss.android.application.app.notify.MessageHandleImpl;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.applog.AppLogConfigListener;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.message.PushSettingHelper;
import com.ss.android.pushmanager.AppInfoProvider;
import com.ss.android.pushmanager.PushDependManager;
import com.ss.android.pushmanager.client.MessageAppManager;

public class PushSdkHelper {
    /**
     * Set after the first attempt even when it threw, so a failed init is logged but not retried.
     */
    private static volatile boolean sInited;

    /**
     * Method lock and block lock are the same class monitor, so the inner synchronized adds
     * nothing but is harmless.
     */
    public static synchronized void initPushSdk(final Context context) {
        synchronized (PushSdkHelper.class) {
            if (sInited) {
                return;
            }
            try {
                PushDependManager.setDepend(MessageDepend.inst());
                MessageConfig.getInst().configChannels();
                // The provider returns fixed values: name "BuzzVideo", aid 1211, version "8.3.0"
                // with code 830, channel "gp", plus the context given to initPushSdk. The code 830
                // matches the one MutiDexJobDispatchService stores.
                MessageAppManager.inst().initOnApplication(context, new AppInfoProvider() {
                    @Override // com.ss.android.pushmanager.AppInfoProvider
                    public String getAppName() {
                        return "BuzzVideo";
                    }

                    @Override // com.ss.android.pushmanager.AppInfoProvider
                    public Context getContext() {
                        return context;
                    }

                    @Override // com.ss.android.pushmanager.AppInfoProvider
                    public int getAid() {
                        return 1211;
                    }

                    @Override // com.ss.android.pushmanager.AppInfoProvider
                    public String getVersion() {
                        return "8.3.0";
                    }

                    @Override // com.ss.android.pushmanager.AppInfoProvider
                    public int getVersionCode() {
                        return 830;
                    }

                    @Override // com.ss.android.pushmanager.AppInfoProvider
                    public String getTweakedChannel() {
                        return "gp";
                    }
                });
                MessageAppManager.inst().registerMessageHandler(new MessageHandleImpl());
            } catch (Throwable th) {
                CrashReporter.logException(th);
            }
            // Placed outside the try, so the flag is set whether or not initialisation threw.
            sInited = true;
        }
    }

    public static void initPushSdkSettings(Context context) {
        try {
            MessageConfig.getInst().configSetting();
            PushSettingHelper.initSettings(context);
            PushNotifyStatusController.checkNotifyStatusState(context);
        } catch (Throwable th) {
            CrashReporter.logException(th);
        }
    }

    public static void initPushSdkIntoAppLog(Context context) {
        try {
            AppLog.setEnabled(true);
            // AppLog is enabled in every process, but listener wiring happens only in the main
            // process.
            if (!AppStateUtils.isMainProcess()) {
                return;
            }
            // Clearing first means repeated calls do not register the same two listeners twice.
            AppLogListener.getInstance().removeAllAppLogConfigUpdateListeners();
            AppLogListener.getInstance().addAppLogConfigUpdateListener(AppLogConfigListener.INSTANCE);
            AppLogListener.getInstance().addAppLogConfigUpdateListener(MessageConfig.getInst());
            AppLog.setConfigUpdateListener(AppLogListener.getInstance());
        } catch (Throwable unused) {
        }
    }

    public static boolean isPushSdkUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (!sameHostAndPath(uri, PushDependManager.getSendTokenUrl())) {
                if (!sameHostAndPath(uri, PushDependManager.getUpdateSenderUrl())) {
                    if (!sameHostAndPath(uri, PushDependManager.getNotifyStatusUrl())) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * A null Uri on either side gives false; a null host or path on the first Uri throws
     * NullPointerException instead.
     */
    private static boolean sameHostAndPath(Uri uri, Uri other) {
        if (uri == null || other == null) {
            return false;
        }
        return uri.getHost().equals(other.getHost()) && uri.getPath().equals(other.getPath());
    }

    private static boolean sameHostAndPath(Uri uri, String endpoint) {
        // A null or empty endpoint string never matches, without being parsed.
        if (uri == null || TextUtils.isEmpty(endpoint)) {
            return false;
        }
        Uri endpointUri = Uri.parse(endpoint);
        return uri.getHost().equals(endpointUri.getHost()) && uri.getPath().equals(endpointUri.getPath());
    }
}
