/*
 * Forces a fixed aspect ratio on a center-cropped image: the height is the measured width times
 * 0.71642, passed as an exact spec, e.g. 335 px wide gives 240 px high.
 */
package com.ss.android.application.article.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ss.android.uilib.base.SSImageView;

public class FeedThreeImageView extends SSImageView {
  public FeedThreeImageView(Context context, AttributeSet attr) {
    super(context, attr);
    setScaleType(ImageView.ScaleType.CENTER_CROP);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height =
        (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.71642f);
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
}
