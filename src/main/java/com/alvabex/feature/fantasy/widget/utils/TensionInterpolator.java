package com.alvabex.feature.fantasy.widget.utils;

import android.view.animation.Interpolator;

/**
 * Overshoots the end and settles back; the tension sets how far (0 does not overshoot).
 */
public class TensionInterpolator implements Interpolator {
    private final float tension;

    public TensionInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        // Input 0 maps to 0 and 1 to 1; with tension 2, input 0.8 gives 1.056, past the end.
        return t * t * ((tension + 1) * t + tension) + 1.0f;
    }
}
