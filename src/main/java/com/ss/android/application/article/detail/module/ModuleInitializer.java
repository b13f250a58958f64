/*
 * Runs module setup by calling init on the adapter it is given.
 */
package com.ss.android.application.article.detail.module;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

public class ModuleInitializer {
  public void initModule(IModuleInitAdapter iModuleInitAdapter) {
    iModuleInitAdapter.init();
  }
}
