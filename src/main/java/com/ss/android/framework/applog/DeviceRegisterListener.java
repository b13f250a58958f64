/*
 * Device registration callbacks installed by AppLogManager.init through DeviceRegisterManager. A
 * registered device id is tagged onto crash reports and set as the analytics user id, and a
 * register event is reported on first launch.
 */
package com.ss.android.framework.applog;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents.AppRegisterEvent;

public class DeviceRegisterListener implements DeviceRegisterManager.Listener {
    public static final DeviceRegisterListener INSTANCE = new DeviceRegisterListener();

    @Override
    public void onDeviceRegistered(String deviceId, String installId) {
        Crashlytics.setString("DID", deviceId);
        FirebaseAnalytics.getInstance(BaseApplication.getInstance()).setUserId(deviceId);
    }

    @Override
    public void onRegisterStateChanged(boolean isNewUser, boolean isFirstTimeLaunch) {
        // isNewUser is not consulted; only the first launch flag triggers the event.
        if (isFirstTimeLaunch) {
            EventReporter.reportEvent(new AppRegisterEvent());
        }
    }

    @Override
    public void onDeviceIdReady(boolean registered) {
        // Acts only when registration succeeded, reading the id back from the SDK. A Crashlytics
        // failure is swallowed, so the Firebase user id is still set.
        if (registered) {
            try {
                Crashlytics.setString("DID", AppLogManager.getDeviceId());
            } catch (Exception ignore) { }
            FirebaseAnalytics.getInstance(BaseApplication.getInstance()).setUserId(AppLogManager.getDeviceId());
        }
    }
}
