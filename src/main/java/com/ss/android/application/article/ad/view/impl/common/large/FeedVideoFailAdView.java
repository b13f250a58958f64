package com.ss.android.application.article.ad.view.impl.common.large;

import android.content.Context;

/**
 * View the ad view factory makes for code 5007: a large ad, laid out like the large feed video ad.
 */
public class FeedVideoFailAdView extends FeedVideoLargeAdView {
  public FeedVideoFailAdView(Context context) {
    super(context);
  }

  /**
   * Its own tag, so logs tell this code's view apart from the others sharing the layout.
   */
  @Override public String getLogTag() {
    return FeedVideoFailAdView.class.getSimpleName();
  }
}
