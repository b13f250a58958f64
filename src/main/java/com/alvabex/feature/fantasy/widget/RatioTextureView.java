/*
 * A TextureView that can keep a fixed width-to-height ratio. With a positive ratio, one side
 * follows the parent spec and the other is derived and made exact. A ratio of zero or below leaves
 * normal measuring in place.
 */
package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class RatioTextureView extends TextureView {

    private float ratio;
    private boolean matchWidth = true;

    public RatioTextureView(Context context) {
        super(context);
    }

    public RatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Requests no new layout, so the ratio applies on the next measure pass.
     */
    public void setRatio(float ratio, boolean matchWidth) {
        this.ratio = ratio;
        this.matchWidth = matchWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            if (matchWidth) {
                // Example: a width of 1080 and a ratio of 1.5 give an exact height of 720.
                int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) / this.ratio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                // Example: a height of 720 and a ratio of 1.5 give an exact width of 1080.
                int width = Math.round(MeasureSpec.getSize(heightMeasureSpec) * this.ratio);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
