package com.ss.android.init.allprocess;

import android.app.Application;

import com.ss.android.framework.FrameworkGlobals;
import com.ss.android.startup.action.InitAction;

/**
 * Publishes the application to the framework code that reads FrameworkGlobals.application.
 */
public class ContextInitAction extends InitAction {

    @Override
    protected void doInit(Application app) {
        FrameworkGlobals.application = app;
    }

    @Override
    public String getName() {
        return "ContextInitAction";
    }
}
