/*
 * Picks the code for items that reach the last branch of DefaultAdViewFactory.resolveErrorCode:
 * adSubstyle 200 and 202 get their own codes and anything else gets a default, with 5xxx codes for
 * isTtProvider items and 4xxx otherwise.
 */
package com.ss.android.application.article.ad.view.factory;

import com.ss.android.application.article.ad.model2.AdItem;

public class ErrorCodeResolver {
  public static int resolveErrorCode(AdItem ad) {
    if (AdItem.isTtProvider(ad)) {
      if (ad.adSubstyle == 200) {
        return 5004;
      } else if (ad.adSubstyle == 202) {
        return 5006;
      } else {
        return 5002;
      }
    } else {
      if (ad.adSubstyle == 200) {
        return 4004;
      } else if (ad.adSubstyle == 202) {
        return 4006;
      } else {
        return 4002;
      }
    }
  }
}
