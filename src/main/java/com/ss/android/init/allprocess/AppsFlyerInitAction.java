package com.ss.android.init.allprocess;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

/**
 * Install-attribution step of every process.
 */
public class AppsFlyerInitAction extends InitAction {

    @Override
    protected void doInit(Application app) {
        // The install-attribution service is outside this build.
    }

    @Override
    public String getName() {
        // Same text as the class's simple name, as every step here returns.
        return "AppsFlyerInitAction";
    }
}
