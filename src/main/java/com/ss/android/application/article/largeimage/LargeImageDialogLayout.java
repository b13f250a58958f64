/*
 * Root view that paints the B0_test color over its whole canvas before drawing itself and its
 * children, so the color sits behind all content.
 */
package com.ss.android.application.article.largeimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvabex.buzzvideo.R;

/**
 * LargeImage dialog fragment root view  <br/>
 * to draw background color
 */
public class LargeImageDialogLayout extends RelativeLayout {

    private int backgroundColorRes = R.color.B0_test;

    private Paint backgroundPaint;

    public LargeImageDialogLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(backgroundColorRes));
    }

    @Override
    public void draw(Canvas canvas) {
        // Resolves the color from resources again on every draw.
        canvas.drawColor(getResources().getColor(backgroundColorRes));
        super.draw(canvas);
    }
}
