/*
 * Calls init on the module adapter it is given; a null adapter throws.
 */
package com.ss.android.application.article.local;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

public class ModuleInitializer {
    public void initModule(IModuleInitAdapter init) {
        init.init();
    }
}
