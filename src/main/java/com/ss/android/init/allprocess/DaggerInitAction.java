package com.ss.android.init.allprocess;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

/**
 * Dependency-injection step of every process.
 */
public class DaggerInitAction extends InitAction {

    /**
     * Adding injection here would run it a second time in the same process.
     */
    @Override
    protected void doInit(Application app) {
        // Injection already ran in DaggerApplication.onCreate through applicationInjector().
    }

    @Override
    public String getName() {
        return "DaggerInitAction";
    }
}
