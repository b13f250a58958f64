/*
 * Ad view on DetailBaseAdView that uses the small feed layout. The factory builds it for code
 * 4002, the ErrorCodeResolver default for non-isTtProvider items whose adSubstyle is neither 200
 * nor 202.
 */
package com.ss.android.application.article.ad.view.impl.common.small;

import android.content.Context;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.ad.view.impl.common.DetailBaseAdView;

public class FeedSmallAdView extends DetailBaseAdView {
  private static final String logTag = "c";

  public FeedSmallAdView(Context context) {
    super(context);
  }

  @Override public String getLogTag() {
    return logTag;
  }

  @Override protected int getLayoutId() {
    return R.layout.venus_ad_view_feed_small;
  }

  /**
   * Registers the same seven views as FeedAdView but in a different order, with source first and
   * title last.
   */
  @Override public void registerViews() {
    registerView((Object) sourceView);
    registerView((Object) actionButton);
    registerView((Object) dislikeView);
    registerView((Object) primaryImageView);
    registerView((Object) secondaryImageView);
    registerView((Object) labelView);
    registerView((Object) titleView);
  }
}
