/*
 * Contract for mapping an ad item to a numeric view code and building the ad view that matches it.
 */
package com.ss.android.application.article.ad.view.factory;

import android.content.Context;

import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.view.basic.AdView;

public interface AdViewFactory {
  int resolveErrorCode(AdItem ad);

  AdView createAdView(Context context, AdItem ad);
}
