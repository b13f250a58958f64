/*
 * Draws one of two drawables, centered and fitted within padding and optional maximum sizes, and
 * can animate the change to the selected state with a cross-scale and a ring of circles.
 * Measurement asks for the larger intrinsic size of the two drawables plus padding, and layout
 * sets both drawables' bounds. setSelectedAnimated starts three value animators whose update
 * listeners write the scale, radius, rotation and offset fields that onDraw reads each frame. Only
 * the change to selected is animated; deselecting, or a view not yet laid out, switches at once.
 */
package com.ss.android.application.article.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.ss.android.article.pagenewark.R;

public class AnimationImageWithCircleView extends View {
  private Drawable selectedDrawable;
  private Drawable unselectedDrawable;

  private Paint circlePaint;
  /**
   * Ratios and minimum size come from styled attributes or setCircleParams; they only shape the
   * next selection animation, so changing them does not redraw.
   */
  private float circleSizeRatio;
  private float circleOffsetRatio;
  private int circleMinSize;
  private int circleRadius;
  private int circleOffset;

  /**
   * -1 means no cap; otherwise layoutDrawable fits drawables within this many pixels when that is
   * smaller than the content area.
   */
  private int maxWidth = -1;
  private int maxHeight = -1;

  private boolean selected;

  private boolean animating;
  /**
   * Scales used while drawing the selected state: selectedScale sizes the unselected drawable and
   * unselectedScale the selected one, both about the view center; 0 and 1 show only the selected
   * drawable at full size.
   */
  private float selectedScale;
  private float unselectedScale;
  private float rotation;
  /**
   * When set, the next draw shows only the current state's drawable at full size and then clears
   * the flag.
   */
  private boolean firstDraw = true;

  private Animator runningAnimator;
  private OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.0f);

  public AnimationImageWithCircleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnimationImageWithCircleView, defStyle, 0);
    if (array != null) {
      this.maxWidth = array.getDimensionPixelSize(4, -1);
      this.maxHeight = array.getDimensionPixelSize(3, -1);
      this.circleMinSize = array.getDimensionPixelSize(1, 0);
      this.circleOffsetRatio = array.getFloat(2, 0.0f);
      this.circleSizeRatio = array.getFloat(0, 0.0f);
      array.recycle();
    }
    selectedScale = 0.0f;
    unselectedScale = 1.0f;
    rotation = 0.0f;
    circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    circlePaint.setColor(context.getResources().getColor(com.ss.android.media.R.color.setting_alt_text_selected));
  }

  public AnimationImageWithCircleView(Context context) {
    this(context, null);
  }

  public AnimationImageWithCircleView(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public void setDrawableResources(int sDrawable, int uDrawable, boolean animated) {
    // Each drawable is loaded only while unset, so once one exists a later call keeps it;
    // setDrawables replaces both.
    if (unselectedDrawable == null)
      unselectedDrawable = getContext().getResources().getDrawable(uDrawable);
    if (selectedDrawable == null) {
      selectedDrawable = getContext().getResources().getDrawable(sDrawable);
    }
    requestLayout();
  }

  public void setDrawables(Drawable sDrawable, Drawable uDrawable, boolean animated) {
    unselectedDrawable = uDrawable;
    selectedDrawable = sDrawable;
    requestLayout();
  }

  public void setMaxSize(int width, int height) {
    maxWidth = width;
    maxHeight = height;
    requestLayout();
  }

  public void setCircleParams(int minSize, float offsetRatio, float sizeRatio) {
    circleMinSize = minSize;
    circleOffsetRatio = offsetRatio;
    circleSizeRatio = sizeRatio;
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    setMeasuredDimension(resolveMeasuredSize(getMinWidth(), widthSpec),
        resolveMeasuredSize(getMinHeight(), heightSpec));

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    layoutDrawable(unselectedDrawable, getWidth(), getHeight());
    layoutDrawable(selectedDrawable, getWidth(), getHeight());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int wCenter = getWidth() >> 1;
    int hCenter = getHeight() >> 1;
    int i;
    if (firstDraw) {
      if (selected) {
        if (selectedDrawable != null) {
          canvas.save();
          selectedDrawable.setAlpha(255);
          selectedDrawable.draw(canvas);
          canvas.restore();
        }
      } else if (unselectedDrawable != null) {
        canvas.save();
        unselectedDrawable.setAlpha(255);
        unselectedDrawable.draw(canvas);
        canvas.restore();
      }
      firstDraw = false;
    } else {
      if (selected) {
        if (unselectedDrawable != null) {
          canvas.save();
          canvas.scale(selectedScale, selectedScale, wCenter, hCenter);
          unselectedDrawable.setAlpha(255);
          unselectedDrawable.draw(canvas);
          canvas.restore();
        }

        if (selectedDrawable != null) {
          canvas.save();
          canvas.scale(unselectedScale, unselectedScale, wCenter, hCenter);
          selectedDrawable.setAlpha(255);
          selectedDrawable.draw(canvas);
          canvas.restore();
        }

        // Ten circles 36 degrees apart, spun by rotation. Each center lies circleOffset minus
        // circleRadius from the view center, so the outer edges reach circleOffset; offset 16 and
        // radius 3 put centers at 13.
        if (animating) {
          canvas.save();
          canvas.translate(wCenter, hCenter);
          canvas.rotate(rotation);
          i = 0;
          while (true) {
            if (i < 10) {
              canvas.rotate(36.0F);
              canvas.drawCircle(circleOffset - circleRadius, 0.0f, circleRadius, circlePaint);
              i++;
              continue;
            }
            break;
          }
          canvas.restore();
        }
      } else if (unselectedDrawable != null) {
        canvas.save();
        unselectedDrawable.setAlpha(255);
        unselectedDrawable.draw(canvas);
        canvas.restore();
      }
    }
  }

  /**
   * Sets bounds centered in the whole view, as large as fits the padded area and any max size
   * while keeping the aspect ratio. Example: a 120x80 view with padding 10 gives 100x60; a 40x20
   * drawable (ratio 2.0 against 1.67) gets height 100/2 = 50, so its bounds run from 10,15 to
   * 110,65.
   */
  private void layoutDrawable(Drawable drawable, int w, int h) {
    if (drawable != null) {
      int maxWidth =
          w - getPaddingLeft() - getPaddingRight();
      int maxHeight =
          h - getPaddingTop() - getPaddingBottom();
      if ((this.maxWidth != -1) && (this.maxWidth <= maxWidth)) {
        maxWidth = this.maxWidth;
      }
      if ((this.maxHeight != -1) && (this.maxHeight <= maxHeight)) {
        maxHeight = this.maxHeight;
      }
      // A drawable without a positive intrinsic width and height is stretched over the whole
      // allowed area.
      if ((drawable.getIntrinsicHeight() > 0) && (drawable.getIntrinsicWidth() > 0)) {
        float dRatio =
            drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        float vRatio =
            maxWidth / (float) maxHeight;
        if (vRatio > dRatio) {
          maxWidth = (int) (maxHeight * dRatio);
        } else if (vRatio < dRatio) {
          maxHeight = (int) (maxWidth / dRatio);
        }
      }
      // The right and bottom terms parse as (size + max) >> 1, because + binds tighter than >>.
      drawable.setBounds((getWidth() - maxWidth) >> 1, (getHeight() - maxHeight) >> 1,
          getWidth() + maxWidth >> 1, getHeight() + maxHeight >> 1);
    }
  }

  /**
   * Integer.MIN_VALUE is MeasureSpec.AT_MOST and 1073741824 is EXACTLY. AT_MOST caps the wanted
   * size (60 wanted under at most 48 gives 48), EXACTLY takes the spec size, and UNSPECIFIED keeps
   * the wanted size.
   */
  private int resolveMeasuredSize(int defaultSize, int measureSpec) {
    int mode = MeasureSpec.getMode(measureSpec);
    int measureSize = MeasureSpec.getSize(measureSpec);
    if (Integer.MIN_VALUE != mode) {
      if (1073741824 == mode) {
        defaultSize = measureSize;
      }
    } else if (defaultSize >= measureSize) {
      defaultSize = measureSize;
    }
    return defaultSize;
  }

  /**
   * Larger intrinsic height of the two drawables (0 for a missing one) plus vertical padding;
   * getMinWidth does the same horizontally.
   */
  private int getMinHeight() {
    int selectedHeight = 0;
    if (selectedDrawable != null)
      selectedHeight = selectedDrawable.getIntrinsicHeight();
    int unselectedHeight = 0;
    if (unselectedDrawable != null)
      unselectedHeight = unselectedDrawable.getIntrinsicHeight();
    int height = unselectedHeight;
    if (selectedHeight > unselectedHeight)
      height = selectedHeight;
    return height + getPaddingTop() + getPaddingBottom();
  }

  private int getMinWidth() {
    int selectedWidth = 0;
    if (selectedDrawable != null)
      selectedWidth = selectedDrawable.getIntrinsicWidth();
    int unselectedWidth = 0;
    if (unselectedDrawable != null)
      unselectedWidth = unselectedDrawable.getIntrinsicWidth();
    int width = unselectedWidth;
    if (width < selectedWidth)
      width = selectedWidth;
    return width + getPaddingLeft() + getPaddingRight();
  }

  /**
   * Changes state without animation and without touching firstDraw or the scales, which keep their
   * last values.
   */
  public void setSelectedState(boolean isSelected) {
    selected = isSelected;
    invalidate();
  }

  public void setSelectedAnimated(boolean selected, boolean animated) {
    // A repeated state is a no-op. Ending a running animator jumps it to its final values before
    // the scales are set below.
    if (this.selected != selected) {
      this.selected = selected;
      firstDraw = (!animated);
      if (runningAnimator != null) {
        runningAnimator.end();
        runningAnimator = null;
      }

      int wContent =
              0;
      if (getWidth() > 0)
      {
        wContent = getWidth() - getPaddingLeft() - getPaddingRight();
      }
      int hContent =
              0;
      if (getHeight() > 0)
      {
        hContent = getHeight() - getPaddingTop() - getPaddingBottom();
      }
      // Half the smaller content side, or 0 before layout. Example: 48x40 with 4 px padding on
      // each side gives 40x32 and a radius of 16.
      int maxRadius = wContent < hContent ? wContent : hContent ;
      maxRadius >>= 1;
      if ((selected) && (animated) && (maxRadius > 0)) {
        // Preset to the start values because the selected drawable only starts growing after 120
        // ms; until then the unselected one shows at full size and the selected one at 0.
        selectedScale = 1.0f;
        unselectedScale = 0.0f;
        AnimatorSet animatorSet = new AnimatorSet();
        // The unselected drawable shrinks 1 to 0 over 0-100 ms and the selected one grows 0 to 1
        // over 120-340 ms. The circles run over 0-400 ms: radius circleMinSize to 0, rotation 0 to
        // circleOffsetRatio degrees, and offset from maxRadius times circleSizeRatio to maxRadius
        // (16 with ratio 0.5 gives 8 to 16).
        animatorSet.playTogether(createSelectedScaleAnimator(1.0f, 0.0f, overshootInterpolator, 0,
            100), createUnselectedScaleAnimator(0.0f, 1.0f, overshootInterpolator, 120,
            220), createCircleAnimator(
            circleMinSize,
            0,
            0.0F,
            circleOffsetRatio,
            (int)(maxRadius * circleSizeRatio),
            maxRadius, new DecelerateInterpolator(), 0, 400));

        runningAnimator = animatorSet;
        runningAnimator.start();
      } else {
        // Without animation the selected state shows only the selected drawable; firstDraw, set
        // above when not animated, makes the next draw plain anyway.
        selectedScale = 0.0f;
        unselectedScale = 1.0f;
        invalidate();
      }
    }
  }

  private Animator createSelectedScaleAnimator(final float from, final float to, final TimeInterpolator interpolator, int startDelay, int duration) {
    // The animator runs 0 to 1 and the listener maps that onto from..to, so the interpolator
    // shapes the eased fraction; from 1 to 0 with value 0.25 gives 0.75.
    // createUnselectedScaleAnimator does the same for unselectedScale.
    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
    scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float scale =
            ((Float) animation.getAnimatedValue()).floatValue();
        selectedScale = (from + scale * (to - from));
        // postInvalidateOnAnimation exists from API 16; older devices fall back to postInvalidate.
        if (Build.VERSION.SDK_INT >= 16) {
          postInvalidateOnAnimation();
        } else {
          postInvalidate();
        }
      }
    });
    if (interpolator != null)
      scaleAnimator.setInterpolator(interpolator);
    scaleAnimator.setStartDelay(startDelay);
    scaleAnimator.setDuration(duration);
    return scaleAnimator;
  }

  private Animator createUnselectedScaleAnimator(final float from, final float to, final TimeInterpolator interpolator, int startDelay, int duration) {
    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
    scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float scale =  (Float) animation.getAnimatedValue();
        unselectedScale = (from + scale * (to - from));
        if (Build.VERSION.SDK_INT >= 16) {
          postInvalidateOnAnimation();
        } else {
          postInvalidate();
        }
      }
    });
    if (interpolator != null)
      scaleAnimator.setInterpolator(interpolator);
    scaleAnimator.setStartDelay(startDelay);
    scaleAnimator.setDuration(duration);

    return scaleAnimator;
  }

  private Animator createCircleAnimator(final int from, final int to, final float fromRotation, final float toRotation, final int fromOffset, final int toOffset, final TimeInterpolator interpolator, int startDelay, int duration) {
    ValueAnimator circleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
    circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Set on each update, so circles appear only once the animator produces values. The int
        // casts truncate radius and offset.
        animating = true;
        float scale = (Float) animation.getAnimatedValue();
        circleRadius = (int)(from + scale * (to - from));
        rotation = (fromRotation + scale * (toRotation - fromRotation));
        circleOffset = (int)(fromOffset + scale * (toOffset - fromOffset));
        invalidate();
      }
    });
    circleAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // Also runs when setSelectedAnimated ends the animator early, so the circles stop at once.
        animating = false;
      }
    });
    if (interpolator != null)
      circleAnimator.setInterpolator(interpolator);
    circleAnimator.setStartDelay(startDelay);
    circleAnimator.setDuration(duration);
    return circleAnimator;
  }

  public Drawable getSelectedDrawable() {
    return selectedDrawable;
  }

  public Drawable getUnselectedDrawable() {
    return unselectedDrawable;
  }
}
