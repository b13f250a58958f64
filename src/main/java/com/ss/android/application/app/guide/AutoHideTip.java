/*
 * Shows a clickable tip view that hides itself after a configured delay by sliding down and fading
 * out. show() makes the view visible and posts a delayed message to the handler, and handleMessage
 * answers that message by starting the hide animation, whose end listener sets the view invisible.
 * Both hide paths first drop the pending message, and they do nothing while the view is already
 * invisible or while an animation runs, which bit 0x02 of animationState tracks. Subclasses supply
 * onClick, which runs for every click on the view.
 */
package com.ss.android.application.app.guide;

import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.util.ViewUtils;

public abstract class AutoHideTip implements MessageHandler2.MessageCallback {

    /**
     * Read once when the class is initialised, so later changes to the setting have no effect
     * here; the setting is scaled by 1000, e.g. 5 becomes a 5000 ms delay.
     */
    private static final long autoHideDelay = (long) DisplaySettings.getInstance().buzzVideoFeedRefreshTipShowDuration.getValue() * 1000;

    private View view;
    private MessageHandler2 handler = new MessageHandler2(this);
    private float translateDistance;
    private AnimationSet hideAnimation;

    /**
     * Bit flags; bit 0x02 is set from the hide animation's start to its end, and both hide methods
     * return early while it is set.
     */
    private int animationState = 1;

    public abstract void onClick();

    public AutoHideTip(View view, float translateDistance) {
        this.view = view;
        this.view.setOnClickListener(that -> this.onViewClicked(that));
        this.translateDistance = translateDistance;
        initHideAnimation();
    }

    private void onViewClicked(View that) {
        onClick();
    }

    private void initHideAnimation() {
        hideAnimation = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, translateDistance);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0f);
        hideAnimation.addAnimation(translate);
        hideAnimation.addAnimation(alpha);
        hideAnimation.setDuration(200);
        // With fill-after off, the view snaps back to its original place and opacity once the
        // animation ends, which is why onAnimationEnd makes it invisible.
        hideAnimation.setFillAfter(false);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationState |= 0x02;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewUtils.setVisibilitySafely(view, View.INVISIBLE);
                animationState &= ~0x02;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show() {
        // A visible tip already has an auto-hide message pending, so returning here avoids a
        // second message and a second show event.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        handler.sendMessageDelayed(handler.obtainMessage(0x84), autoHideDelay);
        EventReporter.reportEvent(new StatEventParams.FloatingTipShowEvent());
    }

    public void hideImmediately() {
        if ((View.INVISIBLE == view.getVisibility()) || ((animationState & 0x02) == 0x02)) {
            return;
        }
        // Dropping the pending message stops a stale timer from hiding a tip that is shown again
        // later before its full delay.
        handler.removeMessages(0x84);
        view.setVisibility(View.INVISIBLE);
    }

    public void startHideAnimation() {
        if ((View.INVISIBLE == view.getVisibility()) || ((animationState & 0x02) == 0x02)) {
            return;
        }
        handler.removeMessages(0x84);
        view.startAnimation(hideAnimation);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x84:
                startHideAnimation();
                break;
        }
    }
}
