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

  /** Flavour flags of other builds (a tracing build, a stats-region build): this build is neither. */
  public static boolean isTracingEnabled() {
      return false;
  }

  public static boolean isStatsEnabled() {
      return false;
  }

  /** Region flavours that lead the share panel with WhatsApp or with Line: this build is neither. */
  public static boolean isAction3Region() {
      return false;
  }

  public static boolean isLineRegion() {
      return false;
  }
}
