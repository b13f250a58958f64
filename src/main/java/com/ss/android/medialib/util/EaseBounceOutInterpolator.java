/*
 * Maps animation progress from 0 to 1 onto a bounce-out curve made of four parabolas sharing the
 * 7.5625 factor. Each later piece bottoms out at its added offset in the middle of its segment.
 */
package com.ss.android.medialib.util;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * An interpolator where the rate of change starts out quickly and
 * then bounces at the end.
 */
public class EaseBounceOutInterpolator implements TimeInterpolator {
    public EaseBounceOutInterpolator() {
    }

    public EaseBounceOutInterpolator(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        if (input < (1.0 / 2.75)) {
            return 7.5625f * input * input;
        } else if (input < (2.0 / 2.75)) {
            input -= (1.5f / 2.75f);
            return 7.5625f * input * input + .75f;
        } else if (input < (2.5 / 2.75)) {
            input -= (2.25f / 2.75f);
            return 7.5625f * input * input + .9375f;
        } else {
            // At input 1, 1 minus 2.625/2.75 is about 0.04545; squared and multiplied by 7.5625 it
            // gives 0.015625, and adding 0.984375 returns exactly 1.
            input -= (2.625f / 2.75f);
            return 7.5625f * input * input + .984375f;
        }
    }
}
