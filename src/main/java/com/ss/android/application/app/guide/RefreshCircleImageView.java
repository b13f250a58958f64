/*
 * Builds animator sets that drive the view's X and Y scale together. The appearing set makes the
 * view visible, grows it from 0 to 0.9, then pulses between 0.9 and 1 twice with short pauses. The
 * disappearing set shrinks the view from 1 to 0 and then makes it invisible.
 */
package com.ss.android.application.app.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.uilib.base.SSImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于下拉刷新动画的小圆圈
 */

public class RefreshCircleImageView extends SSImageView {

    public static final String TAG = "RefreshCircleImageView";
    private boolean showing;

    public RefreshCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showing = false;
    }


    /**
     * The scale goes from 0 to 0.9 over 400 ms, then 0.9→1, 1→0.9, 0.9→1 and 1→0.9 at 150 ms each,
     * so the set ends with the view at scale 0.9.
     */
    private AnimatorSet getShowAnimatorSet() {
        //全部放大
        final ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 0.9F);
        scaleAnim.setDuration(400L);
        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //开始放大前先显示出来
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
            }
        });

        final ValueAnimator bigOne = ValueAnimator.ofFloat(0.9F, 1F);
        bigOne.setDuration(150L);
        bigOne.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
            }
        });

        final ValueAnimator smallOne = ValueAnimator.ofFloat(1, 0.9F);
        smallOne.setDuration(150L);
        smallOne.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
            }
        });


        // Pauses between the scale steps
        final ValueAnimator flashAnimX = ValueAnimator.ofFloat(0, 1);
        // These animators have no update listener and keep the default duration, so each pause
        // lasts its start delay plus that duration, and the X pause is the longer one.
        flashAnimX.setStartDelay(200);

        final ValueAnimator flashAnimY = ValueAnimator.ofFloat(0, 1);
        flashAnimY.setStartDelay(50);


        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        // Each slot gets its own clone, so the repeated steps are separate instances. A clone
        // keeps the original's listeners, so the scale updates and the setVisibility call on start
        // still apply.
        animators.add(scaleAnim.clone());
        animators.add(flashAnimX.clone());
        animators.add(bigOne.clone());
        animators.add(flashAnimY.clone());
        animators.add(smallOne.clone());
        animators.add(flashAnimY.clone());
        animators.add(bigOne.clone());
        animators.add(flashAnimY.clone());
        animators.add(smallOne.clone());
        // playSequentially starts each animator when the one before it ends.
        animatorSet.playSequentially(animators);
        return animatorSet;

    }

    /**
     * Shrinks the view evenly from full size to zero over 400 ms and hides it when the shrink
     * ends.
     */
    private AnimatorSet getHideAnimatorSet() {
        //主体缩小消失
        final ValueAnimator mainAnim = ValueAnimator.ofFloat(1, 0);
        mainAnim.setDuration(400L);
        mainAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
            }
        });

        mainAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the view's layout space, so the surrounding layout does not
                // shift when the circle disappears.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        animators.add(mainAnim);
        animatorSet.playSequentially(animators);
        return animatorSet;
    }
}
