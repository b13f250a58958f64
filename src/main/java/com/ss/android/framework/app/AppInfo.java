package com.ss.android.framework.app;

import com.ss.android.framework.app.info.AppInfoProvider;

/**
 * The app id, as the url schemes name it ("snssdk" + id).
 */
public class AppInfo {

    public static int getAid() {
        // Read from the provider on each call; nothing is cached here.
        return AppInfoProvider.getInstance().getAid();
    }

    public static int getAppId() {
        return getAid();
    }
}
