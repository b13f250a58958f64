/*
 * Concrete share strip that uses the standard exposed layout, sets a 7dp icon spacing and ignores
 * state changes.
 */
package com.ss.android.application.article.feed.view.share;

import android.content.Context;
import android.util.AttributeSet;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.uilib.util.ViewUtils;

public class ExposedShareView extends AbstractShareView {
  public ExposedShareView(Context context) {
    super(context);
  }

  public ExposedShareView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  @Override
  protected void init(Context context) {
    super.init(context);
    iconSpacing = (int) ViewUtils.dpToPx(BaseApplication.getInstance(), 7);
  }

  @Override
  public void onStateChanged(int state) {
    // no-op
  }

  /**
   * Runs during the superclass constructor, so it returns only a constant layout id.
   */
  @Override
  protected int getLayoutId() {
    return R.layout.share_exposed_layout;
  }
}
