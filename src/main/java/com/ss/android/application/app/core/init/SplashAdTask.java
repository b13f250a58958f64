/*
 * Runnable that performs splash ad initialization on whichever thread runs it.
 */
package com.ss.android.application.app.core.init;

public class SplashAdTask implements Runnable {
  @Override
  public void run() {
    SplashAdInitializer.initSplashAd();
  }
}
