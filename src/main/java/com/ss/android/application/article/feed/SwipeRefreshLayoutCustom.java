/*
 * Extends SwipeRefreshLayout so that pull-to-refresh depends on a callback that can lock list
 * scrolling.
 */
package com.ss.android.application.article.feed;

import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SwipeRefreshLayoutCustom extends SwipeRefreshLayout {
  private CanScrollCallback contentCallback;

  public SwipeRefreshLayoutCustom(Context context) {
    super(context);
  }

  public SwipeRefreshLayoutCustom(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean canChildScrollUp() {
    // Reports the child as able to scroll up, which blocks refresh, only when the superclass
    // agrees and a set callback says scrolling is not locked; with no callback it returns false.
    return super.canChildScrollUp() && (contentCallback != null && !contentCallback.isScrollLocked());
  }

  public void setListContentCallback(CanScrollCallback contentCallback) {
    this.contentCallback = contentCallback;
  }

  /**
   * Supplied by the list content; true means scrolling is locked.
   */
  public interface CanScrollCallback {
    boolean isScrollLocked();
  }
}
