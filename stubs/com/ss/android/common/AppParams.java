// Stand-in for the app-log SDK's app-identity interface (not served): what the host app hands the log SDK about itself.
package com.ss.android.common;

import android.content.Context;

public interface AppParams {
    Context getContext();

    String getAppName();

    String getVersionName();

    String getChannel();

    int getVersionCode();

    int getUpdateVersionCode();

    int getManifestVersionCode();

    int getAid();

    String getAbVersion();

    long getInstallTime();

    String getSecureKey();

    String getSsid();

    String getRegionCode();

    String getDeviceId();
}
