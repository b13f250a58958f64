/*
 * Picks and builds the ad view for an ad item in two steps: resolveErrorCode maps the item to a
 * four-digit code, and createViewByType turns that code into a new view instance. The code comes
 * first from the item's sourceType. Next come the type-six, type-seven and resolveAdType checks in
 * AdViewUtils. Items that match none of these go to ErrorCodeResolver. createAdView chains the two
 * steps, and getInstance hands out one shared factory.
 */
package com.ss.android.application.article.ad.view.factory;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.view.AdViewUtils;
import com.ss.android.application.article.ad.view.impl.special.typesix.SpecialAdView;
import com.ss.android.application.article.ad.view.impl.common.large.FeedVideoErrorAdView;
import com.ss.android.application.article.ad.view.impl.common.large.FeedVideoFailAdView;
import com.ss.android.application.article.ad.view.impl.common.large.FeedVideoLargeAdView;
import com.ss.android.application.article.ad.view.impl.common.large.LargeArticleAdView;
import com.ss.android.application.article.ad.view.impl.common.large.LargeVideoAdView;
import com.ss.android.application.article.ad.view.impl.common.large.LargeVideoErrorAdView;
import com.ss.android.application.article.ad.view.impl.common.multi.MultiImageAdView;
import com.ss.android.application.article.ad.view.impl.common.small.DetailArticleAdView;
import com.ss.android.application.article.ad.view.impl.common.small.DetailArticleSmallAdView;
import com.ss.android.application.article.ad.view.impl.common.small.DetailVideoAdView;
import com.ss.android.application.article.ad.view.impl.common.small.DetailVideoSmallAdView;
import com.ss.android.application.article.ad.view.impl.common.small.FeedAdView;
import com.ss.android.application.article.ad.view.impl.common.small.FeedSmallAdView;
import com.ss.android.application.article.ad.view.basic.AdView;
import com.ss.android.framework.Singleton;

public class DefaultAdViewFactory implements AdViewFactory {
  private static final String LOG_TAG = "d";

  /**
   * Holder whose create() builds the factory instance returned by getInstance.
   */
  private static Singleton<DefaultAdViewFactory> instanceHolder =
      new Singleton<DefaultAdViewFactory>() {
        @Override
        protected DefaultAdViewFactory create() {
          return new DefaultAdViewFactory();
        }
      };

  public static DefaultAdViewFactory getInstance() {
    return instanceHolder.get();
  }

  /**
   * Order matters: a positive server code wins over every other check, and type-six is tested
   * before type-seven, so an item that matches both gets 4003. Example: sourceType 100002 returns
   * 5001 without any ad type check.
   */
  @Override public int resolveErrorCode(AdItem ad) {
    int errorCode = resolveServerErrorCode(ad);
    if (errorCode > 0) {
      return errorCode;
    }

    if (AdViewUtils.isTypeSixAd(ad)) {
      return 4003;
    } else if (AdViewUtils.isTypeSevenAd(ad) && AdItem.isTtProvider(ad)) {
      return 5003;
    } else if (AdViewUtils.resolveAdType(ad)) {
      // A true resolveAdType result routes to the video resolver; anything else reaches
      // ErrorCodeResolver.
      return VideoErrorCodeResolver.resolveVideoErrorCode(ad);
    } else {
      return ErrorCodeResolver.resolveErrorCode(ad);
    }
  }

  /**
   * Returns 0 for zero, negative or unlisted sourceType values, which tells resolveErrorCode to go
   * on to its other checks.
   */
  private static int resolveServerErrorCode(AdItem ad) {
    if (ad.sourceType <= 0) {
      return 0;
    }

    switch (ad.sourceType) {
      case 100001:
        return 5005;
      case 100002:
        return 5001;
      default:
        return 0;
    }
  }

  /**
   * Builds a fresh view on each call and logs the code whichever branch is taken. Every code that
   * resolveErrorCode can produce (4001 to 4007 and 5001 to 5007) has a case here, so only other
   * codes reach the default branch and leave the result null.
   */
  private static AdView createViewByType(Context context, int errorCode) {
    AdView view = null;
    switch (errorCode) {
      case 4001:
        view = new LargeVideoErrorAdView(context);
        break;
      case 4002:
        view = new FeedSmallAdView(context);
        break;
      case 4003:
        view = new SpecialAdView(context);
        break;
      case 4004:
        view = new DetailVideoSmallAdView(context);
        break;
      case 4005:
        view = new LargeVideoAdView(context);
        break;
      case 4006:
        view = new DetailArticleSmallAdView(context);
        break;
      case 4007:
        view = new LargeArticleAdView(context);
        break;
      case 5001:
        view = new FeedVideoErrorAdView(context);
        break;
      case 5002:
        view = new FeedAdView(context);
        break;
      case 5003:
        view = new MultiImageAdView(context);
        break;
      case 5004:
        view = new DetailVideoAdView(context);
        break;
      case 5005:
        view = new FeedVideoLargeAdView(context);
        break;
      case 5006:
        view = new DetailArticleAdView(context);
        break;
      case 5007:
        view = new FeedVideoFailAdView(context);
        break;
      default:
        break;
    }

    Logger.log(LOG_TAG, "adView type-->" + errorCode);

    return view;
  }

  /**
   * The code is resolved from the item alone, so two calls with the same item yield two separate
   * views of the same class.
   */
  @Override public AdView createAdView(Context context, AdItem ad) {
    int errorCode = resolveErrorCode(ad);
    return createViewByType(context, errorCode);
  }
}
