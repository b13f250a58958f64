/*
 * A 200dp-square anchored popup that plays a thumb Lottie animation. The AnchoredPopup base calls
 * createContentView to build its view and playAnimation to run it. This class supplies a
 * LottieAnimationView loaded from the anim/thumb assets and forwards the animator callbacks to the
 * caller's listener. attachToActivity picks an Activity and shows the popup over its decor view.
 * The four-argument show does nothing while isEnable430LikeAnim returns false.
 */
package com.ss.android.application.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.ss.android.application.app.core.AppData;
import com.ss.android.uilib.base.AnchoredPopup;

/** Popup that plays the Lottie thumb animation. */
public class ThumbAnimationView extends AnchoredPopup {
  @Override
  protected void playAnimation(View animView, Animator.AnimatorListener listener) {
    // The cast holds because createContentView builds its view with createAnimationView, which
    // returns a LottieAnimationView.
    playAnimation((LottieAnimationView) animView, listener);
  }

  @Override
  protected View createContentView(Context mContext) {
    return createAnimationView(mContext);
  }

  public ThumbAnimationView(Context context) {
    super(context);

    // 200dp converted to pixels for the screen density, e.g. 600 px at density 3.0, used for both
    // width and height.
    int size =
        (int)
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                200f,
                context.getResources().getDisplayMetrics());
    setSize(size, size);
  }

  protected LottieAnimationView createAnimationView(Context context) {
    LottieAnimationView animationView = new LottieAnimationView(context);
    // The animation JSON and the images it references are read from the app assets under
    // anim/thumb.
    animationView.setAnimation("anim/thumb/data.json");
    animationView.setImageAssetsFolder("anim/thumb");
    animationView.setProgress(0f);
    return animationView;
  }

  public void attachToActivity(Context context) {
    Activity activity = null;
    // A non-Activity context, such as the application context, falls back to the current activity
    // tracked by AppData. If there is neither, nothing is shown.
    if (context instanceof Activity) {
      activity = (Activity) context;
    } else {
      activity = AppData.getInstance().getCurrentActivity();
    }
    if (activity != null) {
      try {
        // Any Throwable from showing is swallowed, so a failed show never reaches the caller.
        this.show(activity.getWindow().getDecorView());
      } catch (Throwable e) {
        // In case activity is not good
      }
    }
  }

  @Override
  public void show(View positionView, int gravity, int offsetX, int offsetY) {
    // While the switch is off, the popup is never shown and no animation plays.
    if (!AppData.getInstance().isEnable430LikeAnim()) {
      return;
    }
    super.show(positionView, gravity, offsetX, offsetY);
  }

  protected void playAnimation(final LottieAnimationView animationView, final Animator.AnimatorListener listener) {
    // Rewinding to frame 0 makes a reused view replay from the start.
    animationView.setProgress(0f);
    animationView.addAnimatorListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            if (listener != null) {
              listener.onAnimationStart(animation);
            }
          }

          @Override
          public void onAnimationCancel(Animator animation) {
            if (listener != null) {
              listener.onAnimationCancel(animation);
            }
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
            if (listener != null) {
              listener.onAnimationRepeat(animation);
            }
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            // The adapter removes itself when the animation ends, so repeated playAnimation calls
            // on the same view do not pile up listeners or repeat the caller's end callback.
            animationView.removeAnimatorListener(this);
            if (listener != null) {
              listener.onAnimationEnd(animation);
            }
          }
        });
    animationView.playAnimation();
  }
}
