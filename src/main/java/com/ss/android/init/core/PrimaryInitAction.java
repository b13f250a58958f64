package com.ss.android.init.core;

import android.app.Application;

import com.ss.android.framework.statistic.event.EventInitializer;
import com.ss.android.startup.action.InitAction;

/**
 * Sets up the event module first, so that events reported during the rest of the start have a listener.
 */
public class PrimaryInitAction extends InitAction {

    @Override
    protected void doInit(Application app) {
        // Register this first, so any action that reports events runs after the listener is in
        // place.
        EventInitializer.initialize(app);
    }

    @Override
    public String getName() {
        return "PrimaryInitAction";
    }
}
