/*
 * Turns a raw DOWN/UP pair into a tap callback. handleTouchEvent stores the DOWN point, and on UP
 * fires the listener when the finger moved less than the system touch slop and the UP point lies
 * outside every registered view. Host layouts call handleTouchEvent from their touch hooks and
 * supply the listener and the views.
 */
package com.ss.android.application.article.ad.view.basic;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bytedance.common.utility.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 拦截View的点击事件
 */
public class TouchDetector {
    private OnDetectedClickListener listener;
    private Context context;
    /**
     * These hold the screen coordinates of the last DOWN; an UP measures against them even if no
     * fresh DOWN came first.
     */
    private float downX;
    private float upX;
    private float downY;
    private float upY;

    //点击有效区域除去不可点击热区子View的所在区域
    private List<View> views = new ArrayList<>();

    public TouchDetector(Context context) {
        this.context = context;
    }

    public void setListener(OnDetectedClickListener listener) {
        this.listener = listener;
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                Logger.debug("TouchDetector", "Action down");
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getRawX();
                upY = event.getRawY();
                // This is the straight-line move between DOWN and UP; for example, (100,200) to
                // (103,204) gives 5 px.
                double distance = Math.sqrt(Math.abs(downX - upX) * Math.abs(downX - upX)
                    + Math.abs(downY - upY) * Math.abs(downY - upY));
                Logger.debug("TouchDetector", "Action up");
                // The limit is the density-scaled touch slop, so a drag, a tap on a registered
                // view or a missing listener fires nothing.
                if (distance < ViewConfiguration.get(context).getScaledTouchSlop() && !isInsideAnyView(upX, upY)
                    && listener != null) {
                    listener.onDetectedClick();
                }
                break;
            default:
                break;
        }
    }

    private boolean isInsideAnyView(float x, float y) {
        int[] location = new int[2];
        for (View view : views) {
            if (view != null) {
                view.getLocationOnScreen(location);
                // The bounds are strict, so a point exactly on a view's edge counts as outside.
                // Raw event coordinates and getLocationOnScreen share screen space, so views at
                // any depth compare directly.
                if (location[0] < x && location[0] + view.getWidth() > x
                    && location[1] < y && location[1] + view.getHeight() > y) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addClickableView(View view) {
        views.add(view);
    }

    public interface OnDetectedClickListener {
        void onDetectedClick();
    }

}
