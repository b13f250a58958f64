/*
 * Draws a horizontal bar filled from the left over progressValue times the view width, with
 * rounded ends. onMeasure stores the size and places a square of side viewHeight at each end to
 * serve as the end caps. With no positive radius, the caps are half circles and the fill shape
 * depends on how far it reaches. With a positive radius, the full rounded shape is drawn under a
 * clip at the fill width.
 */
package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alvabex.feature.fantasy.R;

public class RoundCornerProgress extends View {

    private RectF backgroundRect;
    private RectF capRect;
    private Paint paint;

    private int viewWidth;
    private int viewHeight;

    //进度值，取值范围0-1
    private double progressValue;

    //指定的圆角半径
    private int cornerRadius;

    private Path clipPath;


    public RoundCornerProgress(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public RoundCornerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public RoundCornerProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#4CAF50"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        backgroundRect = new RectF();
        capRect = new RectF();
        clipPath = new Path();

        // A radius left at the default -1 selects the half-circle mode in onDraw; the XML progress
        // is stored as given, without the clamping setProgress applies.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerProgress, defStyleAttr, 0);
        if (typedArray != null) {
            cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundCornerProgress_progress_radius, -1);
            progressValue = typedArray.getFloat(R.styleable.RoundCornerProgress_progress_value, 0.0f);
            typedArray.recycle();
        }
    }

    public void setProgress(double progress) {
        double progress_result = progress;
        // Clamps into 0..1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0, then redraws.
        if (progress_result < 0.0d) {
            progress_result = 0.0d;
        }
        if (progress_result > 1.0d) {
            progress_result = 1.0d;
        }

        progressValue = progress_result;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        backgroundRect.top = 0;
        backgroundRect.left = 0;
        backgroundRect.right = viewHeight;
        backgroundRect.bottom = viewHeight;

        capRect.top = 0;
        capRect.left = viewWidth - viewHeight;
        capRect.right = viewWidth;
        capRect.bottom = viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double progressWidth = progressValue * viewWidth;
        // Any radius of zero or less, including the -1 default, uses half circles of radius
        // viewHeight / 2 at both ends.
        if (cornerRadius == -1 || cornerRadius <= 0) {
            //左右自适应半圆角

            //半径
            int r = viewHeight / 2;
            if (progressWidth < r) {
                // The fill ends inside the left half disc, where the chord at x = progressWidth
                // cuts off a segment. With r = 20 and progressWidth = 10, acos(10/20) is 60
                // degrees. The arc then runs from 120 to 240 degrees and, drawn without its
                // centre, fills just the segment left of x = 10.
                float angle = (float)(Math.acos((r - progressWidth) / r) / Math.PI * 180);
                canvas.drawArc(backgroundRect, 180f - angle, 2 * angle, false, paint);
            } else {
                if (progressWidth < viewWidth - r) {

                    canvas.drawArc(backgroundRect, 90f, 180f, true, paint);

                    //画矩形
                    canvas.drawRect(r - 1, 0f, (float)progressWidth, viewHeight, paint);

                } else {
                    canvas.drawArc(backgroundRect, 90f, 180f, true, paint);

                    //矩形
                    canvas.drawRect(r - 1, 0f, viewWidth - r + 1, viewHeight, paint);

                    //最后圆弧
                    float angle = (float)(Math.asin((progressWidth - (viewWidth - r)) / r) / Math.PI * 180);
                    // d = progressWidth - (viewWidth - r) is how far the fill reaches into the
                    // right cap. angle is asin(d / r), and topY is where x = progressWidth meets
                    // the circle's upper half. With r = 20 and d = 10, angle is 30 degrees and
                    // topY is about 2.68.
                    float topY = (float) (r - Math.sqrt(Math.pow(r, 2) - Math.pow(progressWidth - (viewWidth - r), 2)));

                    // The path runs from the cap's top centre along the circle to the fill line,
                    // down that line, and along the circle to the bottom centre, then closes to
                    // fill the part of the cap left of the fill end.
                    clipPath.reset();
                    clipPath.moveTo(viewWidth - r, 0);
                    clipPath.arcTo(capRect, -90, angle);
                    clipPath.lineTo((float)progressWidth, viewHeight - topY);
                    clipPath.arcTo(capRect, 90 - angle, angle);
                    clipPath.close();
                    canvas.drawPath(clipPath, paint);
                }
            }
        } else {
            //指定半径
            canvas.save();
            // In radius mode, everything drawn until restore is cut at the fill width, so the
            // whole bar is drawn and only its left part shows.
            canvas.clipRect(0, 0, (int)progressWidth, viewHeight);
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);

            float rectLeft = backgroundRect.width() - cornerRadius;
            float rectRight = viewWidth - capRect.width() + cornerRadius;
            canvas.drawRect(rectLeft, 0f, rectRight, viewHeight, paint);

            //最后一个元素需要绘制圆角，保证圆角效果
            canvas.drawRoundRect(capRect, cornerRadius, cornerRadius, paint);

            //避免底部view也被裁剪
            canvas.restore();
        }
    }
}
