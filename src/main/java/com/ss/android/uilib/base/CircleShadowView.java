/*
 * Draws a filled round shadow in the middle of an image view, its radius a share of a fixed 20 dp
 * set by setPercent. onMeasure records the centre, init prepares the paint, and each setPercent
 * call redraws.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.util.ViewUtils;

public class CircleShadowView extends ImageView {

    /**
     * Holds a colour resource id, not a colour; init resolves it into the paint.
     */
    private static final int shadowColor = R.color.circle_shadow_bg;
    private int color = shadowColor;
    private int percent = 0;
    private Paint paint;
    private int centerX;
    private int centerY;
    private int shadowRadius;

    public CircleShadowView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleShadowView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(ResourceIdMapper.resolveColor(getContext(), color, false));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        shadowRadius = (int) ViewUtils.dpToPx(getContext(), 20);
    }

    /**
     * The share of the full radius to draw, 0 to 100.
     */
    public void setPercent(int percent) {
        // Not clamped: 50 gives 10 dp, 150 gives 30 dp, and zero or below draws nothing.
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The superclass result is replaced: each side takes the spec size under AT_MOST or
        // EXACTLY, and 500 px when unspecified.
        int w = measureDimension(widthMeasureSpec);
        int h = measureDimension(heightMeasureSpec);

        // The centre is kept for onDraw so the circle sits in the middle of the measured box.
        centerX = w / 2;
        centerY = h / 2;
        setMeasuredDimension(w, h);
    }

    private int measureDimension(int measureSpec) {
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Example: at a density of 3, shadowRadius is 60 px and percent 25 gives 15 px.
        float radius = (float) shadowRadius * percent / 100f;
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
