package com.ss.android.application.app.nativeprofile.init;

/**
 * @description: hold the activity class.
 */
public class ActivityHolder {
  /**
   * Static and mutable; null until NativeProfileModuleInit.init() has run.
   */
  public static Class<?> activityClass;
}
