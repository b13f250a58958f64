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

  /** Gate of the debug/test behaviours (debug prefs, debug logs and events, test settings, the me tab's debug row): off in this release build. */
  public static boolean isGpFlavor() {
      return false;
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
