/*
 * Ad view on BaseAdView that uses the small detail article layout. The factory builds it for code
 * 5006, which ErrorCodeResolver gives isTtProvider items with adSubstyle 202.
 */
package com.ss.android.application.article.ad.view.impl.common.small;

import android.content.Context;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.ad.view.impl.common.BaseAdView;

public class DetailArticleAdView extends BaseAdView {

  public DetailArticleAdView(Context context) {
    super(context);
  }

  @Override protected int getLayoutId() {
    return R.layout.venus_ad_view_detail_article_small;
  }

  /**
   * Registers the same views in the same order as DetailVideoAdView and FeedAdView; the layout is
   * the only difference among the three.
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
    return DetailArticleAdView.class.getSimpleName();
  }
}
