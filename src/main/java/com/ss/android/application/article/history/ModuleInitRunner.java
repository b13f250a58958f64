/*
 * Runs the init step of a module adapter given by the caller.
 */
package com.ss.android.application.article.history;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

public class ModuleInitRunner {

    public void runModuleInit(IModuleInitAdapter adapter) {
        adapter.init();
    }
}
