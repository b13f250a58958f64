/*
 * Ad view on DetailBaseAdView that uses the small detail article layout. The factory builds it for
 * code 4006, which ErrorCodeResolver gives non-isTtProvider items with adSubstyle 202.
 */
package com.ss.android.application.article.ad.view.impl.common.small;

import android.content.Context;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.ad.view.impl.common.DetailBaseAdView;

public class DetailArticleSmallAdView extends DetailBaseAdView {
  private static final String logTag = "a";

  public DetailArticleSmallAdView(Context context) {
    super(context);
  }

  @Override public String getLogTag() {
    return logTag;
  }

  @Override protected int getLayoutId() {
    return R.layout.venus_ad_view_detail_article_small;
  }

  /**
   * Registers the same seven views as DetailArticleAdView but in a different order, with source
   * first and title last.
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
