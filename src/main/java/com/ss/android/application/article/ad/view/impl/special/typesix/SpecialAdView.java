package com.ss.android.application.article.ad.view.impl.special.typesix;

import android.content.Context;

import com.ss.android.application.article.ad.view.impl.common.large.FeedVideoLargeAdView;

/**
 * View the ad view factory makes for code 4003: a large ad, laid out like the large feed video ad.
 */
public class SpecialAdView extends FeedVideoLargeAdView {
  public SpecialAdView(Context context) {
    super(context);
  }

  /**
   * Its own tag, so logs tell this code's view apart from the other large views sharing the feed
   * video layout.
   */
  @Override public String getLogTag() {
    return SpecialAdView.class.getSimpleName();
  }
}
