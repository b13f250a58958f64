/*
 * Module setup that, when init runs, stores the native profile activity class in the static
 * ActivityHolder field for other code to read; get and getAdapter both return this same instance.
 */
package com.ss.android.application.app.nativeprofile.init;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;
import com.ss.android.application.app.nativeprofile.NativeProfileActivity;

public class NativeProfileModuleInit implements IModuleInitAdapter {
  @Override
  public void init() {
    // Overwrites any class stored earlier, so the last init call decides the value.
    ActivityHolder.activityClass = NativeProfileActivity.class;
  }

  public Object get() {
    return getAdapter();
  }

  public IModuleInitAdapter getAdapter() {
    return this;
  }
}
