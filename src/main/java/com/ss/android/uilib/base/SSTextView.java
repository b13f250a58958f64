/*
 * A text view that, when drawing fails, rethrows the failure as a RuntimeException whose message
 * lists this view and each parent above it. A crash report then shows where in the view hierarchy
 * the failing view sits.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SSTextView extends TextView {
    public SSTextView(Context context) {
        super(context);
    }

    public SSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SSTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (StackOverflowError error) {
            // StackOverflowError is an Error, not an Exception, so it needs its own catch to get
            // the same wrapping.
            throw new RuntimeException(getPath() + " " + error.getMessage(), error);
        } catch (Exception e) {
            throw new RuntimeException(getPath() + " " + e.getMessage(), e);
        }
    }

    public String getPath() {
        StringBuilder builder = new StringBuilder();
        View lastView = this;
        while (lastView != null) {
            builder.append(lastView.toString() + "->");
            try {
                // The walk ends at a null parent, or at the first parent that is not a View, where
                // the cast throws and is caught.
                lastView = (View) lastView.getParent();
            } catch (Exception e) {
                lastView = null;
            }
        }
        return builder.toString();
    }

}
