/*
 * Fills its whole canvas with a linear gradient that runs from transparent to a single color
 * between the two points given to setGradient.
 */
package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class FadingView extends View {

    private Paint paint;
    public FadingView(Context context) {
        super(context);
        paint = new Paint();
    }

    public FadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    public void setGradient(int color, int startX, int startY, int endX, int endY) {
        paint.setColor(color);
        // A start color of 0 is fully transparent, so the fill fades in toward color. Beyond the
        // end point, CLAMP keeps the solid color.
        paint.setShader(new LinearGradient(startX, startY, endX, endY, 0, color, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPaint(paint);
    }
}
