/*
 * A text view that loads an exit animation from resources when it is built and hides itself
 * whenever an animation on it ends.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bv.android.sdk.uilib.R;

public class ActionAnimView extends TextView {
    private Animation exitAnimation;

    public ActionAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.action_exit);
    }

    @Override
    protected void onAnimationEnd() {
        // INVISIBLE, not GONE, so the view keeps its space and the layout around it does not
        // shift.
        setVisibility(INVISIBLE);
    }
}
