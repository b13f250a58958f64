/*
 * Share strip variant that animates its own right margin when a state arrives. The strip starts
 * pulled in by a negative margin sized for the icons being shown, then moves linearly back to zero
 * over 200 ms. The offset field carries the target margin from the start listener to each update.
 * The animating flag allows only one such animation at a time.
 */
package com.ss.android.application.article.feed.view.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.util.ViewUtils;

public class ExposedShareViewVenus extends AbstractShareView {
  public ExposedShareViewVenus(Context context) {
    super(context);
  }

  public ExposedShareViewVenus(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.share_exposed_layout_venus;
  }

  /**
   * Negative right margin for the current animation; the margin returns to 0 once it ends.
   */
  private int offset;
  private boolean animating = false;

  @Override
  public void onStateChanged(final int state) {
    // States outside 1 to 3 hide the strip at once, leaving both icon layouts visible for the next
    // show.
    if (state != 1 && state != 2 && state != 3) {
      ViewUtils.setVisibilitySafely(firstIconLayout, View.VISIBLE);
      ViewUtils.setVisibilitySafely(secondIconLayout, View.VISIBLE);
      ViewUtils.setVisibilitySafely(this, View.GONE);
      return;
    }
    // A state that arrives mid-animation is dropped, not queued.
    if (animating) {
      return;
    }
    animating = true;
    ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
    animator.setInterpolator(new LinearInterpolator());
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        switch (state) {
          case 1:
            ViewUtils.setVisibilitySafely(firstIconLayout, View.VISIBLE);
            ViewUtils.setVisibilitySafely(secondIconLayout, View.GONE);
            ViewUtils.setVisibilitySafely(ExposedShareViewVenus.this, View.VISIBLE);
            offset = -firstIconWidth;
            break;
          case 2:
            ViewUtils.setVisibilitySafely(firstIconLayout, View.VISIBLE);
            ViewUtils.setVisibilitySafely(secondIconLayout, View.VISIBLE);
            ViewUtils.setVisibilitySafely(ExposedShareViewVenus.this, View.VISIBLE);
            // States 2 and 3 use the same offset: twice the first icon width plus 16dp. For
            // example, 60px icons with 16dp at 32px give -152.
            offset = -(firstIconWidth + firstIconWidth + (int) ViewUtils.dpToPx(getContext(), 16));
            break;
          case 3:
            ViewUtils.setVisibilitySafely(firstIconLayout, View.VISIBLE);
            ViewUtils.setVisibilitySafely(secondIconLayout, View.VISIBLE);
            ViewUtils.setVisibilitySafely(ExposedShareViewVenus.this, View.VISIBLE);
            offset = -(firstIconWidth + firstIconWidth + (int) ViewUtils.dpToPx(getContext(), 16));
            break;
          default:
            break;
        }
        // The cast requires LinearLayout.LayoutParams on this view; any other params type throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LayoutParams) ExposedShareViewVenus.this.getLayoutParams();
        lp.rightMargin = offset;
        ExposedShareViewVenus.this.setLayoutParams(lp);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        LinearLayout.LayoutParams lp = (LayoutParams) ExposedShareViewVenus.this.getLayoutParams();
        // Resetting the margin and clearing the flag lets the next state animate.
        lp.rightMargin = 0;
        ExposedShareViewVenus.this.setLayoutParams(lp);
        animating = false;
      }
    });
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      float fraction;
      int margin;

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        fraction = (Float) animation.getAnimatedValue();
        // The animated value falls from 1 to 0, so with offset -152 the margin is -152 at the
        // start, -76 halfway and 0 at the end.
        margin = (int) (offset * fraction);
        LinearLayout.LayoutParams lp = (LayoutParams) ExposedShareViewVenus.this.getLayoutParams();
        lp.rightMargin = margin;
        ExposedShareViewVenus.this.setLayoutParams(lp);
      }
    });
    animator.setDuration(200L);
    animator.start();
  }
}
