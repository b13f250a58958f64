package com.ss.android.init.core;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

/**
 * Core step registered for the main process only.
 */
public class ProcessAwareInitAction extends InitAction {

    /**
     * Empty, so the core pass adds no main-process work of its own.
     */
    @Override
    protected void doInit(Application app) {
        // The main process's own steps are run by startup.main.InitManager.
    }

    @Override
    public String getName() {
        return "ProcessAwareInitAction";
    }
}
