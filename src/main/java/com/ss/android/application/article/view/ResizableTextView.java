/*
 * Keeps the text size in step with the app's font size level. On attach, and on each changed
 * FontSizeChangeEvent from the EventBus, onResize maps the app level through levelOrder. It then
 * applies, in order of preference, a fixed size from levelSizes, the base size times levelScales,
 * or the base size times the built-in fontScales; index 1 of each array marks it as set.
 * loadAttributes fills the arrays from styled attributes, and setTextSize records the base size
 * that the scale paths multiply.
 */
package com.ss.android.application.article.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.mine.FontSizeChangeEvent;
import com.ss.android.uilib.base.SSTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class ResizableTextView extends SSTextView {
  private static int sInstanceCounter = 1;

  private static final float[] fontScales = new float[]{
      0.8235f,
      1.0f,
      1.0588f,
      1.1765f};

  // Maps the app's font size level to an index into the size and scale arrays
  static final int[] levelOrder = new int[]{
      1,
      0,
      2,
      3
  };

  protected final float[] levelSizes = new float[4];
  protected final float[] levelScales = new float[4];
  protected int currentLevel = -1;

  private float baseTextSize;

  public ResizableTextView(Context context) {
    super(context);
    loadAttributes(context, null, 0, 0);
  }

  public ResizableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(context, attrs, 0, 0);
  }

  public ResizableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadAttributes(context, attrs, defStyle, 0);
  }

  public ResizableTextView(Context context, AttributeSet attrs, int defStyle,
      int defStyleResid) {
    super(context, attrs, defStyle, defStyleResid);
    loadAttributes(context, attrs, defStyle, defStyleResid);
  }

  /**
   * Attribute index 1 names an int array of per-level sizes and index 0 a string array of scales
   * parsed as floats; entries past four are ignored, and an absent resource leaves zeros.
   */
  protected void loadAttributes(Context context, AttributeSet attrs, int defStyle,
      int defStyleResid) {
    baseTextSize = getTextSize();
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizableTextView,
        defStyle, defStyleResid);
    if (typedArray != null) {
      final Resources res = getResources();
      int id = typedArray.getResourceId(1,
          0);
      if (id > 0) {
        int[] sizeArr = res.getIntArray(id);
        for (int i = 0; i < sizeArr.length && i < levelSizes.length; i++) {
          levelSizes[i] = (float) sizeArr[i];
        }
      }
      id = typedArray.getResourceId(0,
          0);
      if (id > 0) {
        String[] scaleArr = res.getStringArray(id);
        for (int i = 0; i < scaleArr.length && i < levelScales.length; i++) {
          levelScales[i] = Float.valueOf(scaleArr[i]);
        }
      }
      currentLevel = typedArray.getInt(2,
          1);
      typedArray.recycle();
    }
  }

  /**
   * Converts any unit to pixels and stores the result as baseTextSize. applyScaledTextSize calls
   * the superclass directly, so a resize does not compound: e.g. base 20px at scale 1.1765 gives
   * 23.53px each time, not 23.53 times 1.1765.
   */
  @Override
  public void setTextSize(int unit, float size) {
    if (unit != TypedValue.COMPLEX_UNIT_PX) {
      size = TypedValue.applyDimension(unit, size,
          getContext().getResources().getDisplayMetrics());
    }
    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    baseTextSize = size;
  }

  protected void applyTextSize(float size) {
    super.setTextSize(size);
  }

  protected void applyScaledTextSize(float size) {
    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Guarded because EventBus throws when the same subscriber registers twice; the null event
    // that follows applies the current level at once.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    onResize(null);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    AppData.getInstance().getFontSize();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onResize(FontSizeChangeEvent event) {
    if (isInEditMode()) {
      return;
    }

    if (event == null || event.isChanged()) {
      currentLevel = mapLevel(AppData.getInstance().getFontSize());
      if (levelSizes[1] > 0) {
        applyTextSize(levelSizes[currentLevel]);
      } else {
        if (levelScales[1] > 0) {
          applyScaledTextSize(baseTextSize * levelScales[currentLevel]);
        } else {
          applyScaledTextSize(baseTextSize * fontScales[currentLevel]);
        }
      }
    }
  }

  /**
   * App levels 0 to 3 map to indices 1, 0, 2 and 3, so level 0 gets scale 1.0 and level 1 gets
   * 0.8235; any other level throws ArrayIndexOutOfBoundsException.
   */
  private int mapLevel(int level) {
    return levelOrder[level];
  }
}
