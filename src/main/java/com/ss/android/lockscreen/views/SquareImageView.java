/*
 * ImageView that measures itself square by passing the width measure spec for both dimensions, so
 * the height follows the width the parent allows.
 */
package com.ss.android.lockscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact 300 px width spec, both specs are exactly 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
