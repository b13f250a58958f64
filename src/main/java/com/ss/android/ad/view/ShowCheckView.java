package com.ss.android.ad.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ss.android.ad.AdContainer;

/**
 * An empty child that an ad adds to its container to see when the container is shown: while
 * checking is on, each frame measures how much of the container is on screen, and the first time
 * at least half of it is, the listener hears that the ad was shown.
 */
public class ShowCheckView extends View implements ViewTreeObserver.OnPreDrawListener {
    private static final float SHOWN_RATIO = 0.5f;

    private final ViewGroup adParent;
    private final Rect visibleRect = new Rect();
    private AdContainer.AdListener listener;
    private boolean needCheckingShow;

    public ShowCheckView(Context context, ViewGroup adParent) {
        super(context);
        this.adParent = adParent;
        // Zero size, so the child takes no room in the container.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    public void setListener(AdContainer.AdListener listener) {
        this.listener = listener;
    }

    public void setNeedCheckingShow(boolean needCheckingShow) {
        this.needCheckingShow = needCheckingShow;
        // Checks at once, so a container already on screen is reported without waiting for a
        // frame.
        if (needCheckingShow) {
            checkShown();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on every attach and removed on detach, so a detached view stops measuring.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onPreDraw() {
        checkShown();
        // True lets the frame draw; the check never holds a frame back.
        return true;
    }

    /** The part of the container's area that is on screen, from 0 to 1. */
    public float getVisibleRatio() {
        int area = adParent.getWidth() * adParent.getHeight();
        // A container with no size, one that is hidden, or one wholly off screen counts as 0.
        if (area <= 0 || !adParent.isShown() || !adParent.getGlobalVisibleRect(visibleRect)) {
            return 0f;
        }
        // Example: a 1000x400 container (400000) with 1000x200 on screen gives 0.5, which counts
        // as shown.
        return (float) (visibleRect.width() * visibleRect.height()) / area;
    }

    private void checkShown() {
        if (!needCheckingShow || getVisibleRatio() < SHOWN_RATIO) {
            return;
        }
        // Cleared before the listener is called, so each setNeedCheckingShow(true) reports the ad
        // at most once.
        needCheckingShow = false;
        if (listener != null) {
            listener.onAdShown();
        }
    }
}
