/*
 * Runs splash ad setup at most once per process, using a volatile flag that is checked both before
 * and after taking splashAdLock.
 */
package com.ss.android.application.app.core.init;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.splash.SplashAdManagerHolder;

public class SplashAdInitializer {

  public static final Object splashAdLock = new Object();
  public static volatile boolean splashAdInitialized = false;

  public static void initSplashAd() {
    // Init splash ad
    if (!splashAdInitialized) {
      try {
        synchronized (splashAdLock) {
          if (!splashAdInitialized) {
            SplashAdManagerHolder.init(BaseApplication.getInstance());
          }
          // Marks completion and wakes one thread waiting on splashAdLock.
          splashAdInitialized = true;
          splashAdLock.notify();
        }
      } catch (Exception e) {
        Logger.debug("SplashAdUtil", "throw exception, e-->" + e.getMessage());
      }
      // Also reached after an exception, so a failed init is not retried; in that case no notify
      // was sent.
      splashAdInitialized = true;
    }
  }
}
