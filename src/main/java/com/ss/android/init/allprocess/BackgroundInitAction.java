package com.ss.android.init.allprocess;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

/**
 * Background step of every process.
 */
public class BackgroundInitAction extends InitAction {

    /**
     * Empty, so this step adds no background work to any process.
     */
    @Override
    protected void doInit(Application app) {
        // Background work of each process is started by its own services.
    }

    @Override
    public String getName() {
        return "BackgroundInitAction";
    }
}
