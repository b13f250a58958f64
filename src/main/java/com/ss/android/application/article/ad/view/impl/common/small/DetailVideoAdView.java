/*
 * Ad view on BaseAdView that uses the small detail video layout. The factory builds it for code
 * 5004, which ErrorCodeResolver gives isTtProvider items with adSubstyle 200.
 */
package com.ss.android.application.article.ad.view.impl.common.small;

import android.content.Context;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.ad.view.impl.common.BaseAdView;

public class DetailVideoAdView extends BaseAdView {
  public DetailVideoAdView(Context context) {
    super(context);
  }

  @Override protected int getLayoutId() {
    return R.layout.venus_ad_view_detail_video_small;
  }

  /**
   * Same views and order as DetailArticleAdView and FeedAdView, with no description or play icon
   * registered.
   */
  @Override protected void registerViews() {
    registerView((Object) titleView);
    registerView((Object) sourceView);
    registerView((Object) secondaryImageView);
    registerView((Object) primaryImageView);
    registerView((Object) labelView);
    registerView((Object) actionButton);
    registerView((Object) dislikeView);
  }

  @Override public String getLogTag() {
    return DetailVideoAdView.class.getSimpleName();
  }
}
