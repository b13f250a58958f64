/*
 * A resizable title whose per-level sizes come from a table chosen by the app's font setting
 * rather than from scales.
 */
package com.ss.android.application.article.view.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.application.app.core.init.AppInitConfig;
import com.ss.android.application.article.view.ResizableTextView;

import java.util.Arrays;

public class FeedTitleText extends ResizableTextView {
  private static final float[][] fontSizeTable = {
      {16.f, 18.f, 20.f, 22.f},
      {14.f, 16.f, 18.f, 20.f},
      {15.f, 17.f, 19.f, 21.f},
      {17.f, 19.f, 21.f, 23.f},
      {18.f, 20.f, 22.f, 24.f}
  };
  private int currentFontSize = -1;

  public FeedTitleText(Context context) {
    super(context);
  }

  public FeedTitleText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FeedTitleText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public FeedTitleText(Context context, AttributeSet attrs, int defStyle,
      int defStyleResid) {
    super(context, attrs, defStyle, defStyleResid);
  }

  /**
   * Runs from the superclass constructor, before this class's field initializers, so
   * currentFontSize is still 0 here. Clearing levelScales makes onResize use levelSizes, or
   * fontScales if those stay zero.
   */
  @Override
  protected void loadAttributes(Context context, AttributeSet attrs, int defStyle,
      int defStyleResid) {
    super.loadAttributes(context, attrs, defStyle, defStyleResid);

    // Disable scale
    Arrays.fill(levelScales, 0);

    updateFontSize();
  }

  /**
   * Font settings 16, 17, 18, 19 and 20 pick rows 1, 2, 0, 3 and 4; e.g. 17 picks row 2, with
   * sizes 15, 17, 19 and 21. Any other value keeps the sizes loaded from attributes.
   */
  private void updateFontSize() {
    if (isInEditMode()) {
      return;
    }

    int fontSize = AppInitConfig.getInstance().fontSetting.fontSize;
    if (fontSize == 18) {
      if (currentFontSize != 18) {
        currentFontSize = 18;
        setFontSizeArray(0);
      }
    } else if (fontSize == 16) {
      if (currentFontSize != 16) {
        currentFontSize = 16;
        setFontSizeArray(1);
      }
    } else if (fontSize == 17) {
      if (currentFontSize != 17) {
        currentFontSize = 17;
        setFontSizeArray(2);
      }
    } else if (fontSize == 19) {
      if (currentFontSize != 19) {
        currentFontSize = 19;
        setFontSizeArray(3);
      }
    } else if (fontSize == 20) {
      if (currentFontSize != 20) {
        currentFontSize = 20;
        setFontSizeArray(4);
      }
    }
  }

  /**
   * Applies the size at currentLevel from the attributes (default 1) until onResize remaps it by
   * the app level; sizes go through the one-argument setTextSize.
   */
  private void setFontSizeArray(int type) {
    System.arraycopy(fontSizeTable[type], 0, levelSizes, 0, levelSizes.length);
    applyTextSize(levelSizes[currentLevel]);
  }
}
