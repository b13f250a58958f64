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

  /** This build is the Google Play one: it sends users to the Play store and uses Play services. */
  public static boolean isGpFlavor() {
      return true;
  }

  public static boolean isRelease() {
      return true;
  }

  /**
   * Fixed build flags of the flavour and region variants: this build is the base one, so each
   * caller takes its default branch.
   */
  public static boolean isStatsEnabled() {
      return false;
  }

  public static boolean isTracingEnabled() {
      return false;
  }

  /** The name some callers use for isTracingEnabled. */
  public static boolean isEnabled() {
      return isTracingEnabled();
  }

  public static boolean isLineRegion() {
      return false;
  }

  public static boolean isAction3Region() {
      return false;
  }
}
