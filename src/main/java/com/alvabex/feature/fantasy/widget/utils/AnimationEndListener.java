package com.alvabex.feature.fantasy.widget.utils;

import android.view.animation.Animation;

/**
 * An animation listener that needs only the end.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    /**
     * Start and repeat are left empty so subclasses implement only onAnimationEnd.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
