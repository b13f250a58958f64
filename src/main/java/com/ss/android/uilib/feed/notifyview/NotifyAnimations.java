/*
 * Two animator listeners that together collapse a view's height. HeightUpdateListener copies each
 * animated int into the view's layout height. AnimationEndListener pins the height to 0 when the
 * run ends and reports to an optional callback, whose canceled flag tells a finished run from a
 * canceled one.
 */
package com.ss.android.uilib.feed.notifyview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

public class NotifyAnimations {

    /**
     * Receives the animated view, its animator and whether the run was canceled instead of
     * finished.
     */
    public interface AnimationCallback {
        void onFinished(View view, Animator animation, boolean canceled);
    }


    @TargetApi(11)
    public static class AnimationEndListener implements Animator.AnimatorListener {

        private final View view;
        private AnimationCallback callback;

        public AnimationEndListener(View view, AnimationCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The height is forced to 0 whatever the last animated value was, so a finished run
            // always leaves the view fully collapsed.
            layoutParams.height = 0;
            view.setLayoutParams(layoutParams);
            if (null != callback
                    ) {
                callback.onFinished(view, animator, false);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // A cancel leaves the height at the last updated value; only the callback hears about
            // it.
            if (null != callback) {
                callback.onFinished(view, animator, true);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    @TargetApi(11)
    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View view;
        private final ViewGroup.LayoutParams layoutParams;

        public HeightUpdateListener(View view) {
            this.view = view;
            // The params object is captured once and changed in place on every frame.
            this.layoutParams = view.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The animated value must be an Integer, as from ValueAnimator.ofInt; a float animator
            // would fail this cast.
            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
            view.setLayoutParams(layoutParams);
        }
    }
}
