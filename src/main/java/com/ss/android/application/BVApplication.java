/*
 * Starts the application: after the base startup, unless AppStateUtils says to skip init, it
 * registers the activity stack and records a storage statistic. Both static getters return the
 * same BaseApplication singleton.
 */
package com.ss.android.application;

import android.content.Context;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.storage.StorageStats;
import com.ss.android.uilib.base.page.slideback.ActivityStack;

public class BVApplication extends BaseApplication {

    public static BaseApplication getApp() {
        return getInstance();
    }

    public static Context getAppContext() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When init is skipped, the base onCreate has already run but ActivityStack and
        // StorageStats are left untouched.
        if (AppStateUtils.shouldSkipInit()) {
            return;
        }
        ActivityStack.register(this);
        StorageStats.getInstance().setRamTotalSize(System.currentTimeMillis());
    }
}
