/*
 * Image view that, after normal measuring, can recompute one side from the other using a ratio
 * read from XML attributes.
 */
package com.ss.android.application.article.detail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;

public class AspectRatioSSImageView extends SSImageView {
    // 0不调整尺寸, 1按width计算height, 2按height计算width
    private int aspectMode = 0;
    private float aspectRatio;

    public AspectRatioSSImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public AspectRatioSSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public AspectRatioSSImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Reads the styleable's first attribute as the mode, defaulting to 1, and its second as
        // the ratio, defaulting to 0. A view without a ratio attribute therefore keeps its normal
        // size.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioSSImageView, defStyle, 0);
        if (a != null) {
            aspectMode = a.getInt(0, 1);
            aspectRatio = a.getFloat(1, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only rewrites the result when both mode and ratio are set, and the product is truncated.
        // For example, mode 1 with width 301 and ratio 0.5 gives height 150, and mode 2 with
        // height 200 and ratio 1.5 gives width 300.
        if (aspectMode != 0 && aspectRatio > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            switch (aspectMode) {
                case 1:
                    height = (int) (width * aspectRatio);
                    break;
                case 2:
                    width = (int) (height * aspectRatio);
                    break;
                default:
                    return;
            }
            setMeasuredDimension(width, height);
        }
    }
}
