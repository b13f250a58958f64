/*
 * Sizes both image views to the full content width, with a height derived from the ad's
 * width-to-height ratio. updateLayout runs the two fit methods in turn. Both share the width
 * cached by getContentWidth and reassign layout params only when the size differs.
 */
package com.ss.android.application.article.ad.view.impl.common.large;

import android.content.Context;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.ad.view.impl.common.BaseAdView;
import com.ss.android.uilib.util.ViewUtils;

/**
 * 用于Feed流广告的大图展示
 */
public class FeedVideoLargeAdView extends BaseAdView {

  /**
   * The value -1 marks the width as not yet computed; getContentWidth fills it on first use and
   * keeps it for the life of the view.
   */
  private int cachedContentWidth = -1;

  public FeedVideoLargeAdView(Context context) {
    super(context);
    placeholderResId = R.drawable.venus_default_rectangle_image_placeholder;
  }

  @Override protected void registerViews() {
    registerView((Object) titleView);
    registerView((Object) sourceView);
    registerView((Object) secondaryImageView);
    registerView((Object) primaryImageView);
    registerView((Object) playIconView);
    registerView((Object) durationView);
    registerView((Object) labelView);
    registerView((Object) actionButton);
    registerView((Object) descriptionView);
    registerView((Object) dislikeView);
  }

  @Override protected void updateLayout() {
    fitPrimaryImage();
    fitSecondaryImage();
  }

  @Override protected int getLayoutId() {
    return R.layout.venus_ad_view_feed_video_large;
  }

  @Override public String getLogTag() {
    return FeedVideoLargeAdView.class.getSimpleName();
  }

  private void fitPrimaryImage() {
    if (primaryImageView != null) {
      int contentWidth = getContentWidth();

      float aspectRatio;
      // Missing or zero dimensions fall back to a 1920:1000 ratio, and ratios below 1 are replaced
      // the same way, so the image is never taller than wide. Example: a 1080 content width with a
      // 1200x600 ad gives ratio 2.0 and height 540, while a 600x1200 ad gives ratio 0.5, which is
      // replaced by 1.92, so the height is 562.
      if (ad.getWidth() > 0 && ad.getHeight() > 0) {
        aspectRatio = (float) ad.getWidth() / (float) ad.getHeight();
      } else {
        aspectRatio = 1920f / 1000f;
      }

      if (aspectRatio < 1) {
        aspectRatio = 1920f / 1000f;
      }

      int imageHeight = (int) (contentWidth / aspectRatio);

      ViewGroup.LayoutParams layoutParams = primaryImageView.getLayoutParams();
      // Skipping unchanged sizes avoids a needless setLayoutParams call, and with it a relayout.
      if (layoutParams.height != imageHeight || layoutParams.width != contentWidth) {
        layoutParams.height = imageHeight;
        layoutParams.width = contentWidth;
        primaryImageView.setLayoutParams(layoutParams);
      }
    }
  }

  private void fitSecondaryImage() {
    if (secondaryImageView != null) {
      int contentWidth = getContentWidth();

      float aspectRatio;
      // Same ratio rule as fitPrimaryImage, so both images always end up the same size.
      if (ad.getWidth() > 0 && ad.getHeight() > 0) {
        aspectRatio = (float) ad.getWidth() / (float) ad.getHeight();
      } else {
        aspectRatio = 1920f / 1000f;
      }

      if (aspectRatio < 1) {
        aspectRatio = 1920f / 1000f;
      }

      int imageHeight = (int) (contentWidth / aspectRatio);

      ViewGroup.LayoutParams layoutParams = secondaryImageView.getLayoutParams();
      if (layoutParams.height != imageHeight || layoutParams.width != contentWidth) {
        layoutParams.height = imageHeight;
        layoutParams.width = contentWidth;
        secondaryImageView.setLayoutParams(layoutParams);
      }
    }
  }

  /**
   * Screen width minus the root view's horizontal padding. The value is computed on first use, so
   * rootView must be set by then, and later padding changes are not picked up.
   */
  private int getContentWidth() {
    if (cachedContentWidth <= 0) {
      cachedContentWidth = ViewUtils.getScreenWidth(context) - rootView.getPaddingLeft() - rootView.getPaddingRight();
    }
    return cachedContentWidth;
  }
}
