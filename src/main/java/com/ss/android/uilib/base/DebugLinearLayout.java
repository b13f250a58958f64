/*
 * Behaves as a LinearLayout, but when its own drawing throws it rethrows with a trail of view ids
 * before the message. The trail runs from this layout up through its ancestors, so the failing
 * view can be found.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DebugLinearLayout extends LinearLayout {
    public static final String TAG = DebugLinearLayout.class.getSimpleName();

    public DebugLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebugLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            throw new RuntimeException(getPath()+" "+e.getMessage(), e);
        }
    }

    public String getPath() {
        StringBuilder sb = new StringBuilder();
        // Ids are appended with no separator, and a view without an id adds −1. The walk stops at
        // the first parent that is not a View, since the cast then throws.
        for (View v = this; v != null; ) {
            sb.append(v.getId());
            try {
                v = (View) v.getParent();
            } catch (Exception e) {
                v = null;
            }
        }
        return sb.toString();
    }
}
