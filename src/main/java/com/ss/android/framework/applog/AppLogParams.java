/*
 * Supplies the parameters the app log SDK reads and is installed by AppLogManager.init through
 * setAppContext. Build values are fixed literals matching AppInfoProvider, and the context is the
 * application instance. Several optional values are null or zero. The device id is fetched from
 * the SDK once and cached on this instance.
 */
package com.ss.android.framework.applog;

import android.content.Context;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.common.AppParams;
import com.ss.android.common.applog.AppLog;

public class AppLogParams implements AppParams {
    /**
     * Null means the id has not been fetched yet; after the first call it holds the SDK id or an
     * empty string.
     */
    private String cachedDeviceId = null;

    @Override
    public Context getContext() {
        return BaseApplication.getInstance();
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

    @Override
    public String getAbVersion() {
        return null;
    }

    @Override
    public long getInstallTime() {
        return 0L;
    }

    @Override
    public String getSecureKey() {
        return null;
    }

    @Override
    public String getSsid() {
        return null;
    }

    @Override
    public String getRegionCode() {
        return null;
    }

    @Override
    public String getDeviceId() {
        // A null result from the SDK is cached as an empty string, so later calls do not query
        // again and keep returning it for this instance.
        if (cachedDeviceId == null) {
            cachedDeviceId = AppLog.getDeviceId(BaseApplication.getInstance());
            if (cachedDeviceId == null) {
                cachedDeviceId = "";
            }
        }
        return cachedDeviceId;
    }
}
