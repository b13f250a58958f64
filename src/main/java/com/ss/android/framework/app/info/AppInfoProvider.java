/*
 * Supplies the app's identity and runtime details through the appinfo provider interface. Build
 * values such as name, version, channel and app id are fixed literals. The session, device and
 * server user ids are read through AppLogManager, and process ids, user agent and carrier come
 * from the platform. Session id, language, region and manifest version are answered with null, and
 * last active time with zero. A single shared instance is reached through getInstance.
 */
package com.ss.android.framework.app.info;

import android.content.Context;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.fps.MonitorReporter;
import com.ss.android.framework.Singleton;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.web.UserAgentUtils;

public class AppInfoProvider implements com.ss.android.appinfo.AppInfoProvider {
    /**
     * The Singleton holder builds the instance through its create hook, and the private
     * constructor leaves getInstance as the only way to obtain it.
     */
    private static volatile Singleton<AppInfoProvider> sInstance = new Singleton<AppInfoProvider>() {
        @Override
        protected AppInfoProvider create() {
            return new AppInfoProvider();
        }
    };

    private AppInfoProvider() {
    }

    public static AppInfoProvider getInstance() {
        return sInstance.get();
    }

    @Override
    public String getAppName() {
        return "BuzzVideo";
    }

    @Override
    public String getVersionName() {
        return "8.3.0";
    }

    @Override
    public String getChannel() {
        return "gp";
    }

    @Override
    public int getVersionCode() {
        return 830;
    }

    /**
     * The update version code carries one more trailing digit than getVersionCode: 8300 against
     * 830.
     */
    public int getUpdateVersionCode() {
        return 8300;
    }

    public int getManifestVersionCode() {
        return 830;
    }

    @Override
    public int getAid() {
        return 1211;
    }

    @Override
    public String getSessionId() {
        return null;
    }

    public String getAppSession() {
        return AppLogManager.getAppSession();
    }

    /**
     * This is the value that AppLogSettings.applySettings persisted from fetched settings, so it
     * is null until settings have supplied a user id.
     */
    public String getServerUserId() {
        return AppLogManager.getServerUserId();
    }

    @Override
    public String getDeviceId() {
        return AppLogManager.getDeviceId();
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public String getManifestVersion() {
        return null;
    }

    @Override
    public long getLastActiveTime() {
        return 0L;
    }

    @Override
    public boolean isDebug() {
        return Logger.isDebug();
    }

    /**
     * Nothing is stored here; each key and value pair is forwarded as a JSON event through
     * MonitorReporter.
     */
    @Override
    public void putValue(String key, String value) {
        MonitorReporter.reportEventJson(key, value);
    }

    @Override
    public int getPid() {
        return Process.myPid();
    }

    @Override
    public int getUid() {
        return Process.myUid();
    }

    @Override
    public String getUserAgent() {
        Context context = AppContextHolder.getContext();
        // When there is no application context yet, the JVM http.agent system property is used in
        // place of the platform default user agent.
        return context != null ? UserAgentUtils.getDefaultUserAgent(context) : System.getProperty("http.agent");
    }

    /** The network operator's code (MCC and MNC digits, e.g. "310260"); null when unknown. */
    @Override
    public String getCarrier() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when there is no context, or when the telephony system service is not
        // available.
        return tm != null ? tm.getNetworkOperator() : null;
    }
}
