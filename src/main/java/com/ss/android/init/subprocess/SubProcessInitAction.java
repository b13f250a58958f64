package com.ss.android.init.subprocess;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

/**
 * Step of the processes other than the main one.
 */
public class SubProcessInitAction extends InitAction {

    /**
     * Empty, so the other processes run no shared work through this step.
     */
    @Override
    protected void doInit(Application app) {
        // The push and other processes start their own work from their services.
    }

    @Override
    public String getName() {
        return "SubProcessInitAction";
    }
}
