package com.ss.android.framework.statistic;

public class StatisticFlags {
  /**
   * Fixed build flags: this build is a release build, neither debug nor local test.
   */
  public static boolean isLocalTest() {
      return false;
  }

  public static boolean isDebug() {
      return false;
  }

  public static boolean isRelease() {
      return true;
  }
}
