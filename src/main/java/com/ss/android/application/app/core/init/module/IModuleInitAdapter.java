package com.ss.android.application.app.core.init.module;

/**
 * A feature module's start-up entry: {@link #init()} registers the module with the app;
 * {@link #get()} hands back the adapter itself.
 */
public interface IModuleInitAdapter {
    /**
     * Hands back this adapter itself, not a new object.
     */
    Object get();

    /**
     * Start-up hook that registers the module with the app.
     */
    void init();
}
