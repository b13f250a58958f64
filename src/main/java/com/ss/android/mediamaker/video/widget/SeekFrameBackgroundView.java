/*
 * Dims the video area with half-transparent black everywhere except a window coverWidth pixels
 * wide starting at currentPercent, which stays clear. The owner sets coverWidth once and moves the
 * window with setCurrentPercent, which triggers the redraw.
 */
package com.ss.android.mediamaker.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.media.R;

/**
 * 视频显示区域前景View
 */

public class SeekFrameBackgroundView extends View {

    private Paint coverPaint;
    private Paint highlightPaint;
    private Rect leftRect;
    private Rect rightRect;
    private Rect middleRect;

    private int coverWidth;
    /**
     * Left edge of the clear window, in pixels from the view's left.
     */
    private int currentPercent;

    public SeekFrameBackgroundView(Context context) {
        this(context, null);
    }

    public SeekFrameBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekFrameBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        coverPaint = new Paint();
        coverPaint.setAntiAlias(true);
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setColor(getResources().getColor(R.color.black_50));

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(getResources().getColor(R.color.transparent));

        leftRect = new Rect();
        rightRect = new Rect();
        middleRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        // getRight is the right edge in the parent's coordinates, and the right strip ends there.
        final int width = getRight();

        // Example: width 1000, coverWidth 100 and currentPercent 450 give dim strips from 0 to 450
        // and 550 to 1000 and a clear window from 450 to 550.
        leftRect.set(0, 0, currentPercent, height);
        middleRect.set(currentPercent, 0, currentPercent + coverWidth, height);
        rightRect.set(currentPercent + coverWidth, 0, width, height);

        canvas.drawRect(leftRect, coverPaint);
        canvas.drawRect(middleRect, highlightPaint);
        canvas.drawRect(rightRect, coverPaint);
    }

    public void setCoverWidth(int coverWidth) {
        // There is no invalidate here; the new width appears at the next draw.
        this.coverWidth = coverWidth;
    }

    public void setCurrentPercent(int coverLeft) {
        this.currentPercent = coverLeft;
        invalidate();
    }
}
