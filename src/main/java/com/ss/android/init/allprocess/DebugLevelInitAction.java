package com.ss.android.init.allprocess;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

/**
 * Log-level step of every process.
 */
public class DebugLevelInitAction extends InitAction {

    @Override
    protected void doInit(Application app) {
        // The log level keeps its default.
    }

    @Override
    public String getName() {
        // Kept equal to the class name, like the names of the other steps.
        return "DebugLevelInitAction";
    }
}
