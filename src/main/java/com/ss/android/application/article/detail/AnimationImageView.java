/*
 * Shows one of two images, for a selected and an unselected state, and swaps them with a two-stage
 * animation when clicked. Images come either from resource ids (read from styled attributes or set
 * in code) or from drawables. applyState derives the current and alternate image from the selected
 * flag, and a positive current resource id wins over drawables when the image is shown. A wrapped
 * click listener starts the outgoing stage; its end swaps in the alternate image and starts the
 * incoming stage, whose end flips the flag and reapplies it.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;

public class AnimationImageView extends SSImageView {
  /**
   * Ids as given by attributes or setResourceIds; refreshResources copies them into the fields
   * below, which applyState reads.
   */
  public int selectedResourceId;
  public int unselectedResourceId;

  public int selectedResId;
  public int unselectedResId;
  /**
   * Image for the shown state and for the other one; applyState rederives both, and they are
   * swapped once mid-animation. Zero means no resource, so drawables are used instead.
   */
  public int currentResId;
  public int alternateResId;

  private Drawable selectedDrawable;
  private Drawable unselectedDrawable;
  private Drawable currentDrawable;
  private Drawable alternateDrawable;

  AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
  AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
  ScaleAnimation scaleUpAnimation =
      new ScaleAnimation(0.6F, 1.0f, 0.6F, 1.0f, Animation.RELATIVE_TO_SELF, 0.5F,
          Animation.RELATIVE_TO_SELF, 0.5F);
  ScaleAnimation scaleDownAnimation =
      new ScaleAnimation(1.0F, 0.6f, 1.0F, 0.6f, Animation.RELATIVE_TO_SELF, 0.5F,
          Animation.RELATIVE_TO_SELF, 0.5F);
  OvershootInterpolator overshootInterpolator;
  AnimationSet selectAnimationSet;
  AnimationSet deselectAnimationSet;

  private boolean selected;
  /**
   * True from a click-started toggle until the incoming stage ends; while it is set, setSelected
   * calls and clicks are ignored.
   */
  private boolean animating;
  private boolean pending;

  public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    overshootInterpolator = new OvershootInterpolator(2.0f);
    selectAnimationSet = new AnimationSet(false);
    deselectAnimationSet = new AnimationSet(false);
    selected = false;
    animating = false;
    pending = false;
    // The interpolator and both sets must exist before this call, since init configures and fills
    // them.
    init(context, attrs, defStyle);
  }

  public AnimationImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AnimationImageView(Context context) {
    this(context, null);
  }

  public void setResourceIds(int selectedId, int unselectedId, boolean animated) {
    selectedResourceId = selectedId;
    unselectedResourceId = unselectedId;
    refreshResources();
    return;
  }

  public void setDrawables(Drawable sDrawable, Drawable uDrawable) {
    selectedDrawable = sDrawable;
    unselectedDrawable = uDrawable;
    applyState(selected);
    setImageDrawable(currentDrawable);
  }

  @Override
  public void setSelected(boolean selectedState) {
    // A call made during a toggle is dropped, not queued, so the state set at the animation's end
    // wins.
    if (!animating) {
      selected = selectedState;
      applyState(selected);
      // A positive resource id takes precedence; ids read from attributes default to 0, which
      // falls back to the drawable.
      if (currentResId > 0) {
        setImageResource(currentResId);
      } else {
        setImageDrawable(currentDrawable);
      }
    }
    return;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  public boolean isAnimating() {
    return animating;
  }

  public void init(Context context, AttributeSet attrs, int defStyleAttr) {
    if (attrs != null) {
      TypedArray array =
          context.obtainStyledAttributes(attrs, R.styleable.AnimationImageView, defStyleAttr, 0);
      // Index 0 holds the selected image and index 1 the unselected one; a missing entry reads as
      // 0.
      selectedResourceId = array.getResourceId(0, 0);
      unselectedResourceId = array.getResourceId(1, 0);
      refreshResources();
      array.recycle();
    }

    fadeOutAnimation.setDuration(100L);
    fadeInAnimation.setDuration(200L);
    // The outgoing stage lasts 100 ms (fade 1 to 0, shrink to 0.6 about the center) and the
    // incoming one 200 ms (fade in, grow back to 1), so a toggle takes about 300 ms. The sets do
    // not share interpolators, so the overshoot shapes only the scaling.
    scaleDownAnimation.setDuration(100L);
    scaleDownAnimation.setInterpolator(overshootInterpolator);
    scaleUpAnimation.setDuration(200L);
    scaleUpAnimation.setInterpolator(overshootInterpolator);
    selectAnimationSet.addAnimation(fadeOutAnimation);
    selectAnimationSet.addAnimation(scaleDownAnimation);
    deselectAnimationSet.addAnimation(fadeInAnimation);
    deselectAnimationSet.addAnimation(scaleUpAnimation);

    selectAnimationSet.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation anim) {}

      @Override
      public void onAnimationRepeat(Animation anim) {}

      @Override
      public void onAnimationEnd(Animation anim) {
        // Midpoint of the toggle: shows the other image and swaps current with alternate, so the
        // incoming stage reveals it.
        if (alternateResId > 0) {
          setImageResource(alternateResId);
          int id = currentResId;
          currentResId = alternateResId;
          alternateResId = id;
          startAnimation(deselectAnimationSet);
        } else {
          setImageDrawable(alternateDrawable);
          Drawable temp = currentDrawable;
          currentDrawable = alternateDrawable;
          alternateDrawable = temp;
          startAnimation(deselectAnimationSet);
        }
      }
    });
    deselectAnimationSet.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        // Clearing the flag first lets setSelected run; it rederives current and alternate from
        // the flipped state, replacing the mid-animation swap.
        animating = false;
        selected = !selected;
        setSelected(selected);
      }
    });
    if (currentResId > 0) {
      setImageResource(currentResId);
    } else {
      setImageDrawable(currentDrawable);
    }
  }

  private void applyState(boolean selected) {
    // Example: with selected true and ids 5 for selected and 7 for unselected, current becomes 5
    // and alternate 7.
    currentResId = (selected ? selectedResId : unselectedResId);
    alternateResId = (selected ? unselectedResId : selectedResId);
    currentDrawable = (selected ? selectedDrawable : unselectedDrawable);
    alternateDrawable = (selected ? unselectedDrawable : selectedDrawable);
  }

  @Override
  public void setOnClickListener(final OnClickListener listener) {
    // A null listener is ignored, so nothing is installed or removed. The wrapper starts the
    // toggle before calling the listener, so the listener still sees the old selected value.
    if (listener != null) {
      super.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!animating) {
            startToggleAnimation();
            listener.onClick(v);
          }
        }
      });
    }
  }

  public void startToggleAnimation() {
    animating = true;
    startAnimation(selectAnimationSet);
  }

  private void refreshResources() {
    selectedResId = selectedResourceId;
    unselectedResId = unselectedResourceId;
    applyState(selected);
    // Shows the resource even when it is 0, unlike setSelected, which falls back to drawables.
    setImageResource(currentResId);
  }

  public Drawable getSelectedDrawable() {
    return selectedDrawable;
  }

  public Drawable getUnselectedDrawable() {
    return unselectedDrawable;
  }
}
