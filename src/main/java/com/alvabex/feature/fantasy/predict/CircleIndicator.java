/*
 * Draws a row of page dots. Every page gets a dot in the off color, and one on-color dot is drawn
 * over them at the current page, shifted by a fractional offset so it can slide between positions
 * during a swipe. Size and colors come from XML attributes, while page count and position are set
 * by the owner. Only setCurrentPage triggers a redraw.
 */
package com.alvabex.feature.fantasy.predict;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alvabex.feature.fantasy.R;

public class CircleIndicator extends View {

    private Paint paint;

    /**
     * Distance between neighbouring dot centres, not the empty space between dots.
     */
    private float gapSize = 0;
    private float radius = 0;

    private int colorOn = Color.WHITE;
    private int colorOff = Color.GRAY;

    private int pageNum;
    private int currentPage;

    private float offset = 0;
    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            gapSize = typedArray.getDimension(R.styleable.CircleIndicator_fantasy_gap_size, 0);
            radius = typedArray.getDimension(R.styleable.CircleIndicator_fantasy_radius, 0);
            colorOn = typedArray.getColor(R.styleable.CircleIndicator_fantasy_color_on, Color.WHITE);
            colorOff = typedArray.getColor(R.styleable.CircleIndicator_fantasy_color_off, Color.GRAY);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With zero or one page no indicator is drawn at all.
        if (pageNum < 2) {
            return;
        }

        // This is the span from the first to the last dot centre, and centring it places the row
        // in the middle. Example: width 200, gap 20 and 5 pages give a span of 80 and a first
        // centre at 60.
        float circleNumWidth = gapSize * (pageNum - 1);

        float startX = (getWidth() - circleNumWidth) * 0.5f;
        float centerY = getHeight() * 0.5f;

        paint.setColor(colorOff);

        for (int i = 0; i < pageNum; i++) {
            canvas.drawCircle(startX + i * gapSize, centerY, radius, paint);
        }

        paint.setColor(colorOn);
        // Example: offset 0.5 on page 1 with gap 20 places the active dot at startX + 30, halfway
        // to page 2.
        canvas.drawCircle(startX + currentPage * gapSize + gapSize * offset, centerY, radius, paint);

    }

    public void setColorOn(int colorOn) {
        this.colorOn = colorOn;
    }

    public void setColorOff(int colorOff) {
        this.colorOff = colorOff;
    }

    /**
     * The colors and the page count take effect on the next draw, because these setters do not
     * call invalidate themselves.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * @param currentPage active circle index
     * @param offset fraction of the gap by which the active circle is shifted towards the next one
     */
    public void setCurrentPage(int currentPage, float offset) {
        this.currentPage = currentPage;
        this.offset = offset;
        invalidate();
    }
}
