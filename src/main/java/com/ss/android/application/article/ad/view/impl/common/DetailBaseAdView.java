package com.ss.android.application.article.ad.view.impl.common;

import android.content.Context;

import com.alvabex.buzzvideo.R;

/**
 * Base of the small ad views of the detail pages and the feed: the image sits beside the texts and
 * takes the right-corner placeholder.
 */
public abstract class DetailBaseAdView extends BaseAdView {
  public DetailBaseAdView(Context context) {
    super(context);
    // Set after super(). No image loads in the constructor, so every bind uses this placeholder.
    placeholderResId = R.drawable.venus_right_corner_image_placeholder;
  }
}
