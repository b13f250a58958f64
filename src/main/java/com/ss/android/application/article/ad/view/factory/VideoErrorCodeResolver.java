/*
 * Picks the code for items that pass the resolveAdType check, giving isTtProvider items 5xxx codes
 * and the rest 4xxx codes.
 */
package com.ss.android.application.article.ad.view.factory;

import com.ss.android.application.article.ad.model2.AdItem;

public class VideoErrorCodeResolver {
  public static int resolveVideoErrorCode(AdItem ad) {
    if (AdItem.isTtProvider(ad)) {
      switch (ad.adSubstyle) {
        case 2:
        case 6:
        case 11:
        // Substyles 1002 and 1003 map to 5005 only on this branch; on the other branch they fall
        // to the default 4001.
        case 1002:
        case 1003:
          return 5005;
        case 301:
          return 5007;
        default:
          return 5001;
      }
    } else {
      switch (ad.adSubstyle) {
        case 2:
        case 6:
        case 11:
          return 4005;
        // Example: a non-isTtProvider item with adSubstyle 301 gets 4007, which the factory builds
        // as LargeArticleAdView.
        case 301:
          return 4007;
        default:
          return 4001;
      }
    }
  }
}
