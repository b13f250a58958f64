/*
 * Clips the layout's whole drawing, background and children alike, to a rounded rectangle of
 * radius cornerRadius. The radius comes from the fantasy_corner_radius attribute or from
 * setCornerRadius. The clip path is rebuilt whenever the size or radius changes, and draw applies
 * it around the normal drawing.
 */
package com.alvabex.feature.fantasy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvabex.feature.fantasy.R;

public class RoundRelativeLayout extends RelativeLayout {

    private float cornerRadius;

    private Path clipPath = new Path();
    private RectF bounds = new RectF();

    /**
     * Without attributes the radius stays 0, so the clip is a plain rectangle, and the layer type
     * is left unchanged.
     */
    public RoundRelativeLayout(Context context) {
        super(context);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            //获取自定义属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);

            //获取圆角半径属性
            try {
                cornerRadius = typedArray.getDimension(R.styleable.RoundRelativeLayout_fantasy_corner_radius, 0);
            } finally {
                //记得把TypedArray对象回收
                typedArray.recycle();
            }
        }
        //较低版本禁用硬件加速
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Canvas.clipPath is not supported under hardware acceleration before API 18, so a
            // software layer is used there.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Left and top stay 0, so bounds covers the whole view.
        bounds.right = w;
        bounds.bottom = h;
        // The path is reset first; otherwise each size change would add another rectangle to it.
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    /**
     * The path is rebuilt here with the current bounds, so a new radius takes effect on the next
     * draw.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Restoring to the saved count removes the clip once this view is drawn, so siblings and
        // the parent are not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
