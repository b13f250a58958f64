package com.ss.android.framework.app.info;

import com.bytedance.common.utility.Logger2;
import com.ss.android.application.app.core.fps.MonitorReporter;
import com.ss.android.framework.Singleton;
import com.ss.android.framework.applog.AppLogManager;

/**
 * Process-wide app identity for the app-info interface; the constants here must stay in step with
 * the same values in AppLogParams and AppLogManager.init.
 */
public class AppInfoProvider implements com.ss.android.appinfo.AppInfoProvider {
    /**
     * Lazily creates the single instance on first get(); the constructor is private so this is the
     * only way to obtain one.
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

    @Override
    public int getUpdateVersionCode() {
        // Update code is the version code times ten (830 -> 8300), matching AppLogParams.
        return 8300;
    }

    @Override
    public int getManifestVersionCode() {
        return 830;
    }

    @Override
    public int getAid() {
        return 1211;
    }

    /**
     * Session id, language, region and manifest version are always null and last active time is
     * always 0 here; callers must handle those values.
     */
    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public String getAppSession() {
        return AppLogManager.getAppSession();
    }

    @Override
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
        return Logger2.isDebug();
    }

    /**
     * Each key/value pair is forwarded as a monitor event, not stored, so a later getter never
     * reads it back.
     */
    @Override
    public void putValue(String key, String value) {
        MonitorReporter.reportEventJson(key, value);
    }
}
