package com.ss.android.framework.base.startup;

import android.content.Context;

/**
 * The application, seen by a screen that needs the startup's must-done work finished (the app
 * data loaded) before it reads it.
 */
public interface AppInitWaiter {

    /**
     * Called with the base context the screen was given.
     */
    void tryWaitInit(Context baseContext);
}
