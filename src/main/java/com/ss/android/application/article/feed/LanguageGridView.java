/*
 * Provides a GridView that measures to the full height of all its rows instead of a scrolling
 * window, so it can sit inside a scroll view.
 */
package com.ss.android.application.article.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * This GridView wraps all content instead of scroll when used in scroll view.
 */
public class LanguageGridView extends GridView {
  public LanguageGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LanguageGridView(Context context) {
    super(context);
  }

  public LanguageGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Integer.MAX_VALUE >> 2 is large enough never to limit the grid and fits the size bits of a
    // MeasureSpec, whose top two bits hold the mode.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
