/*
 * Shows a splash ad image and, for ads whose splash type is 4, handles touches itself instead of
 * leaving them to the plain ImageView. The touch-down point, in view coordinates, is kept so that
 * the matching touch-up can report which 3x3 grid cell was pressed along with the raw screen
 * point, through the bound interaction callback. For any other splash type, touches fall through
 * to the default ImageView handling. Attaching to or detaching from a window is passed on to a
 * global listener when one is set.
 */
package com.ss.android.ad.splash.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ss.android.ad.splash.core.model.SplashAd;
import com.ss.android.ad.splash.core.model.SplashAdClickConfig;

public class SplashAdImageView extends ImageView {

    private SplashAdInteraction mInteraction;
    private SplashAd mSplashAd;

    private float mClickX;
    private float mClickY;

    public SplashAdImageView(Context context) {
        super(context);
        init();
    }

    public SplashAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplashAdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void setInteraction(SplashAdInteraction interaction) {
        mInteraction = interaction;
    }

    void bindAd(SplashAd ad) {
        mSplashAd = ad;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // bindAd must be called before any touch reaches the view, and setInteraction before a
        // type-4 touch-up.
        if (mSplashAd.getSplashType() == 4) {
            super.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mClickX = event.getX();
                mClickY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                SplashAdClickConfig clickConfig = new SplashAdClickConfig.Builder()
                        .setClickArea(getPosition(mClickX, mClickY))
                        .setClickAdAreaPoint((int) event.getRawX(), (int) event.getRawY())
                        .build();
                mInteraction.onImageAdClick(mSplashAd, clickConfig);
            }
            // Returning true for every event keeps the later events of the same gesture coming
            // here, so ACTION_UP arrives after ACTION_DOWN.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Maps the touch point to a cell of a 3x3 grid (0..8, row-major), or -1 if the view has no size.
    private int getPosition(float x, float y) {
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0, so this guard avoids dividing by zero.
        if (w <= 0 || h <= 0) {
            return -1;
        }
        float xP = x / w;
        float yP = y / h;
        int xPos = xP < 0.33f ? 0 : (0.33f <= xP && xP <= 0.67f ? 1 : 2);
        int yPos = yP < 0.33f ? 0 : (0.33f <= yP && yP <= 0.67f ? 1 : 2);
        // On a 300x600 view, a touch at (150, 500) gives xP 0.5 (column 1) and yP about 0.83 (row
        // 2), so the cell is 2*3+1 = 7.
        return yPos * 3 + xPos;
    }

    private void init() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (GlobalInfo.getSplashAdImageWindowChangeListener() != null) {
            GlobalInfo.getSplashAdImageWindowChangeListener().onWindowAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (GlobalInfo.getSplashAdImageWindowChangeListener() != null) {
            GlobalInfo.getSplashAdImageWindowChangeListener().onWindowDetached();
        }
    }
}
