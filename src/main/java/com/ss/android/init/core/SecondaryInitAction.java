package com.ss.android.init.core;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

/**
 * Last step of the core pass.
 */
public class SecondaryInitAction extends InitAction {

    /**
     * Empty; anything added here runs after PrimaryInitAction when registered after it.
     */
    @Override
    protected void doInit(Application app) {
        // Nothing of the core pass is left after the primary step.
    }

    @Override
    public String getName() {
        return "SecondaryInitAction";
    }
}
