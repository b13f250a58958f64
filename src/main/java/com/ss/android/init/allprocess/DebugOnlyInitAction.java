package com.ss.android.init.allprocess;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

/**
 * Registered only in the beta environment.
 */
public class DebugOnlyInitAction extends InitAction {

    /**
     * Empty, so registering it in beta changes nothing at run time.
     */
    @Override
    protected void doInit(Application app) {
        // No debug-only tool is in this build.
    }

    @Override
    public String getName() {
        return "DebugOnlyInitAction";
    }
}
