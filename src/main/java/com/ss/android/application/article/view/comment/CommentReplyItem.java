/*
 * Rounds the corners of a plain-color background. When the view's background, set from the layout
 * by the superclass constructor, is a ColorDrawable, it is replaced by a GradientDrawable of the
 * same color with a 4 dp corner radius.
 */
package com.ss.android.application.article.view.comment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class CommentReplyItem extends LinearLayout {

    private float cornerRadius;
    private GradientDrawable backgroundDrawable;
    private float[] cornerRadii = new float[8];

    public CommentReplyItem(Context context) {
        super(context);
        initStyle(context, null, 0, 0);
    }

    public CommentReplyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs, 0, 0);
    }

    public CommentReplyItem(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs, defStyleAttr, 0);
    }

    public CommentReplyItem(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initStyle(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        // 4 dp becomes pixels by screen density, e.g. 8 px at a density of 2.
        cornerRadius =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        Drawable background = getBackground();
        // Any other background, or none, is left as it is; isInstance is false for null.
        if (ColorDrawable.class.isInstance(background)) {
            int color = ((ColorDrawable) background).getColor();
            // Only the color value is carried over, so later changes to the original ColorDrawable
            // do not reach the new background.
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(color);
            backgroundDrawable.setCornerRadius(cornerRadius);
            setBackground(backgroundDrawable);
        }
    }
}
