/*
 * Maps tab scroll progress through an ease-in curve and an ease-out curve, plus a scale factor
 * that is 1 unless a subclass overrides it. of picks one of two shared instances by id: 0 for the
 * accelerate-decelerate curve and 1 for the linear one.
 */
package com.ss.android.application.article.category;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class TabScrollCurve {
    public abstract float getEaseIn(float progress);

    public abstract float getEaseOut(float progress);

    public float getScale(float progress) {
        return 1;
    }

    public static class LinearCurve extends TabScrollCurve {
        @Override
        public float getEaseIn(float progress) {
            return progress;
        }

        @Override
        public float getEaseOut(float progress) {
            return progress;
        }
    }

    public static class AccelerateDecelerateCurve extends TabScrollCurve {
        private final Interpolator accelerator;
        private final Interpolator decelerator;

        public AccelerateDecelerateCurve() {
            this(3);
        }

        /**
         * AccelerateInterpolator raises progress to the power 2×factor, and DecelerateInterpolator
         * returns 1 minus (1 - progress) to that power. The default factor 3 gives power 6.
         */
        public AccelerateDecelerateCurve(float factor) {
            accelerator = new AccelerateInterpolator(factor);
            decelerator = new DecelerateInterpolator(factor);
        }

        @Override
        public float getEaseIn(float progress) {
            return accelerator.getInterpolation(progress);
        }

        @Override
        public float getEaseOut(float progress) {
            return decelerator.getInterpolation(progress);
        }

        /**
         * Equals 1 at progress 0 and at progress 1. At 0.5 with factor 3, easeIn is 0.015625 and
         * easeOut is 0.984375, giving 1 / 1.96875, about 0.508.
         */
        @Override
        public float getScale(float progress) {
            // Reciprocal of the span between the eased start and end
            return 1 / (1 - getEaseIn(progress) + getEaseOut(progress));
        }
    }

    /**
     * Created once when the class loads, so every call to of returns these same instances.
     */
    public final static TabScrollCurve accelerateDecelerate = new AccelerateDecelerateCurve();
    public final static TabScrollCurve linear = new LinearCurve();

    public static TabScrollCurve of(int id) {
        switch(id) {
        case 0:
            return accelerateDecelerate;
        case 1:
            return linear;
        default:
            throw new IllegalArgumentException("Unknown id: " + id);
        }
    }
}
