/*
 * Acts as one AppLog config listener that passes each callback to the listeners registered on the
 * shared instance, in registration order.
 */
package com.jalnelin.sdk.util;

import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.CrashReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLogListener implements AppLog.ExtendedConfigUpdateListener {

    private static AppLogListener sAppLogListener;
    /**
     * A plain ArrayList, so duplicates are kept: a listener added twice is called twice, and
     * remove drops only its first occurrence.
     */
    private List<AppLog.ConfigUpdateListener> mConfigUpdateListenerList = new ArrayList<>();

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static AppLogListener getInstance() {
        if (sAppLogListener == null) {
            sAppLogListener = new AppLogListener();
        }
        return sAppLogListener;
    }

    public void addAppLogConfigUpdateListener(AppLog.ConfigUpdateListener listener) {
        mConfigUpdateListenerList.add(listener);
    }

    public void removeAppLogConfigUpdateListener(AppLog.ConfigUpdateListener listener) {
        mConfigUpdateListenerList.remove(listener);
    }

    public void removeAllAppLogConfigUpdateListeners() {
        mConfigUpdateListenerList.clear();
    }

    @Override
    public void onConfigUpdate() {
        // There is no per-listener catch here, so an exception from one listener skips the rest
        // and reaches AppLog's caller.
        for (AppLog.ConfigUpdateListener listener : mConfigUpdateListenerList) {
            listener.onConfigUpdate();
        }
    }

    @Override
    public void onRemoteConfigUpdate(boolean success) {
        for (AppLog.ConfigUpdateListener listener : mConfigUpdateListenerList) {
            listener.onRemoteConfigUpdate(success);
        }
    }

    @Override
    public void handleConfigUpdate(JSONObject json) {
        // Only listeners that also implement the extended interface receive the JSON; plain ones
        // are skipped.
        for (AppLog.ConfigUpdateListener listener : mConfigUpdateListenerList) {
            try {
                if (listener instanceof AppLog.ExtendedConfigUpdateListener) {
                    ((AppLog.ExtendedConfigUpdateListener) listener).handleConfigUpdate(json);
                }
            } catch (Exception e) {
                // Each listener has its own try, so one failure is logged and the loop goes on.
                CrashReporter.logException(e);
            }
        }
    }
}
