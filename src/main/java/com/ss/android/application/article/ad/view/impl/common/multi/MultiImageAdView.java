/*
 * Ad view with three image slots, each filled from the ad's URL list and given its own corner
 * placeholder. bindImageViews looks up the three slots after the base lookups. registerViews
 * includes the slots alongside the shared views. bindImages relies on the slot fields already
 * being set.
 */
package com.ss.android.application.article.ad.view.impl.common.multi;

import android.content.Context;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.ad.view.impl.common.BaseAdView;
import com.ss.android.uilib.base.SSImageView;

import java.util.List;

public class MultiImageAdView extends BaseAdView {

  private SSImageView firstImageView;
  private SSImageView secondImageView;
  private SSImageView thirdImageView;

  public MultiImageAdView(Context context) {
    super(context);
  }

  @Override protected int getLayoutId() {
    return R.layout.venus_ad_view_multi_image;
  }

  @Override protected void registerViews() {
    registerViewArray(new View[] { titleView, sourceView, labelView, actionButton, descriptionView, dislikeView,
        firstImageView, secondImageView, thirdImageView });
  }

  @Override protected void bindImageViews() {
    // The base lookups run first, so the shared views are in place before the three slots are
    // found.
    super.bindImageViews();
    firstImageView = (SSImageView) rootView.findViewById(R.id.image1);
    secondImageView = (SSImageView) rootView.findViewById(R.id.image2);
    thirdImageView = (SSImageView) rootView.findViewById(R.id.image3);
  }

  @Override protected void bindImages() {
    // Pairs URL i with slot i. URLs beyond the third are ignored, and with fewer URLs the
    // remaining slots are left untouched. Example: two URLs fill only the first and second slots.
    List<String> urls = ad.getTrackUrls();
    SSImageView[] views = {firstImageView, secondImageView, thirdImageView};
    int[] placeholders = {
        R.drawable.venus_left_corner_image_placeholder,
        R.drawable.venus_right_corner_image_placeholder,
        R.drawable.venus_right_corner_image_placeholder
    };
    // A null list loads no images and leaves all three slots at whatever they already show.
    if (urls != null) {
      for (int urlIndex = 0; urlIndex < Math.min(urls.size(), views.length); ++urlIndex) {
        GlideImageLoader2.loadImage(context, urls.get(urlIndex), views[urlIndex], placeholders[urlIndex]);
      }
    }
  }

  @Override public String getLogTag() {
    return MultiImageAdView.class.getSimpleName();
  }

  /**
   * Kept empty, so any listener passed in is dropped rather than attached.
   */
  @Override public void setOnVideoCoverClickListener(View.OnClickListener listener) {
    // This layout has no video cover.
  }
}
