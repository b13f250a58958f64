/*
 * Registers the antifraud component and then starts its tracking through the AntifraudManager
 * singleton, on the calling thread, timed by InitAction under its name.
 */
package com.ss.android.startup.main;

import android.app.Application;

import com.ss.android.application.app.antifraud.AntifraudManager;
import com.ss.android.startup.action.InitAction;

/**
 * 安全初始化动作
 */
public class SecurityInitAction extends InitAction {

    @Override
    public void doInit(Application application) {
        AntifraudManager.getInstance().registerAntifraud();
        AntifraudManager.getInstance().initTracking();
    }

    @Override
    public String getName() {
        return "MainProcessSecurityInitAction";
    }
}
