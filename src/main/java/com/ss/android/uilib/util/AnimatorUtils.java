/*
 * Stops animators and hands out one reusable ObjectAnimator per view and property. The cancel
 * helpers stop a started animator and strip its listeners, and they recurse into the children of
 * an AnimatorSet. Each animate method keeps its animator in a view tag keyed by property, so
 * repeated calls on the same view return the same object. On each call the start delay is reset, a
 * running animator is cancelled, the previous listeners are dropped and the new start and end
 * values are set. The returned animator is not started, so the caller adds listeners and then
 * calls start; the create methods only forward to the animate ones.
 */
package com.ss.android.uilib.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.bv.android.sdk.uilib.R;

import java.util.ArrayList;

public class AnimatorUtils {

    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * 停止一个动画
     */
    public static void cancelAnimator(final Animator animator) {
        if (animator == null) {
            return;
        }

        // Cancel runs before the listeners are removed, so listeners still receive
        // onAnimationCancel and onAnimationEnd for this stop.
        if (animator.isStarted()) {
            animator.cancel();
        }
        animator.removeAllListeners();

        // Update listeners exist only on ValueAnimator and its subclasses such as ObjectAnimator,
        // so they are cleared only there.
        if (animator instanceof ValueAnimator) {
            ((ValueAnimator) animator).removeAllUpdateListeners();
        }
    }

    /**
     * <p>
     * 安全取消AnimatorSet
     * </p>
     */
    public static void cancelAnimatorSet(final AnimatorSet animatorSet) {
        if (animatorSet == null) {
            return;
        }

        if (animatorSet.isStarted()) {
            animatorSet.cancel();
        }

        animatorSet.removeAllListeners();

        // AnimatorSet.removeAllListeners leaves the children's own listeners in place, so each
        // child also goes through cancelAnimator.
        ArrayList<Animator> childrenAnimators = animatorSet.getChildAnimations();
        if (childrenAnimators != null) {
            for (Animator animator : childrenAnimators) {
                cancelAnimator(animator);
            }
        }
    }

    public static Animator animateTranslationX(View view, int xStart, int xEnd) {
        // The tag holds the translationX animator that an earlier call built for this view, and
        // the cast expects nothing else to be stored under that key.
        ObjectAnimator translationXAnimator = (ObjectAnimator) view.getTag(R.id.view_animation_transX_tag);
        if (translationXAnimator == null) {
            translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", xStart, xEnd);
            view.setTag(R.id.view_animation_transX_tag, translationXAnimator);
        } else {
            // 重置StartDelay
            translationXAnimator.setStartDelay(0);
        }
        // Only a running animator gets cancel; every reused one drops the listeners its last
        // caller added.
        if (translationXAnimator.isRunning()) {
            translationXAnimator.cancel();
        }
        translationXAnimator.removeAllListeners();
        // A reused animator has to take the new values here. For example, a first call from 0 to
        // 100 followed by a second call from 100 to 0 makes the same object run from 100 to 0.
        translationXAnimator.setFloatValues(xStart, xEnd);
        return translationXAnimator;
    }

    public static Animator animateAlpha(View view, float alphaStart, float alphaEnd) {
        // Uses the same reuse steps as animateTranslationX, under the alpha tag.
        ObjectAnimator alphaAnimator = (ObjectAnimator) view.getTag(R.id.view_animation_alpha_tag);
        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alphaStart, alphaEnd);
            view.setTag(R.id.view_animation_alpha_tag, alphaAnimator);
        } else {
            alphaAnimator.setStartDelay(0);
        }
        if (alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        alphaAnimator.removeAllListeners();
        alphaAnimator.setFloatValues(alphaStart, alphaEnd);
        return alphaAnimator;
    }

    public static Animator animateRotation(View view, float rotationStart, float rotationEnd) {
        // Uses the same reuse steps as animateTranslationX, under the rotation tag, with values in
        // degrees.
        ObjectAnimator rotationAnimator = (ObjectAnimator) view.getTag(R.id.view_animation_rotation_tag);
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", rotationStart, rotationEnd);
            view.setTag(R.id.view_animation_rotation_tag, rotationAnimator);
        } else {
            rotationAnimator.setStartDelay(0);
        }
        if (rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
        rotationAnimator.removeAllListeners();
        rotationAnimator.setFloatValues(rotationStart, rotationEnd);
        return rotationAnimator;
    }

    /** The names other callers use for animateTranslationX, animateAlpha and animateRotation. */
    public static Animator createTranslationAnimator(View view, int xStart, int xEnd) {
        return animateTranslationX(view, xStart, xEnd);
    }

    public static Animator createAlphaAnimator(View view, float alphaStart, float alphaEnd) {
        return animateAlpha(view, alphaStart, alphaEnd);
    }

    public static Animator createRotationAnimator(View view, float rotationStart, float rotationEnd) {
        return animateRotation(view, rotationStart, rotationEnd);
    }
}
