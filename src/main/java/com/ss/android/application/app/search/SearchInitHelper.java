/*
 * Runs the given module adapter's init step and keeps no state.
 */
package com.ss.android.application.app.search;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

public class SearchInitHelper {
    public void initModule(IModuleInitAdapter moduleInitAdapter) {
        moduleInitAdapter.init();
    }
}
