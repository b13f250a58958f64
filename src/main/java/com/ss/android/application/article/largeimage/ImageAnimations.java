/*
 * Builds view animations that share one start delay and one duration. createSlideAnimation scales
 * and moves a view and reports its end to the listener, while createFadeAnimation only changes
 * alpha and reports nothing.
 */
package com.ss.android.application.article.largeimage;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ImageAnimations {

    private long startOffset;
    private long duration;

    interface AnimationEndListener {
        void onFinished();
    }

    AnimationEndListener callback;

    public ImageAnimations(long startOffset, long duration, AnimationEndListener listener) {
        this.startOffset = startOffset;
        this.duration = duration;
        this.callback = listener;
    }

    public AnimationSet createSlideAnimation(
            float scaleFrom, float scaleTo,
            float fromX, float toX, float fromY, float toY) {
        // Passing true makes both children use the set's interpolator. The set's offset and
        // duration also apply to both children.
        AnimationSet as = new AnimationSet(true);
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.setStartOffset(startOffset);
        as.setDuration(duration);

        // Scales both axes equally about the view's top-left corner, because both pivots are 0
        // relative to the view itself.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                scaleFrom, scaleTo,
                scaleFrom, scaleTo,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        as.addAnimation(scaleAnimation);

        // Translation values are pixel deltas from the view's laid-out position. A negative end y
        // is raised to 0, so the slide never ends above where it started.
        if (toY < 0) {
            toY = 0;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
        as.addAnimation(translateAnimation);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the listener passed to the constructor once the whole set finishes.
                callback.onFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return as;
    }

    public Animation createFadeAnimation(float fromAlpha, float toAlpha) {
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

}
