/*
 * Runs module initialization by calling init on the adapter it is given.
 */
package com.ss.android.application.article.favor;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

public class ModuleInitializer {
  public void initModule(IModuleInitAdapter adapter) {
    adapter.init();
  }
}
