package com.ss.android.application.app.core.init.module;

/**
 * A module's start entry: init() registers the module's screens and callbacks with the shared
 * holders; get() gives the adapter to run.
 */
public interface IModuleInitAdapter {
    Object get();

    void init();
}
