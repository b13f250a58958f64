/*
 * Fixed placement lists: an empty excluded list, and the interstitial placements that
 * notifyBackSwitchFront asks the SDK to load.
 */
package com.ss.android.application.article.adsymphony.config;

import java.util.Arrays;
import java.util.List;

public class AdPlacementConfig {
  public static class Placements {
    public static final List<String> excludedPlacements = Arrays.asList();

    public static final List<String> interstitialPlacements = Arrays.asList(
        "10600101",
        "106003001"
    );
  }
}
