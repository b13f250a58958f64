package com.ss.android.framework.retrofit;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

/**
 * Runs the initialization of a module init adapter.
 */
public class ModuleInitRunner {

    /**
     * Runs the adapter's init synchronously on the calling thread.
     */
    public void runAdapter(IModuleInitAdapter adapter){
        adapter.init();
    }
}
