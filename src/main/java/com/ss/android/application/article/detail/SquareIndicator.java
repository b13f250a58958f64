/*
 * Draws a page indicator as a row of equal rectangles, one per page, starting at x = 0. init loads
 * colors and sizes from resources and builds two anti-aliased paints, and updateHeight sizes the
 * view to fit count rectangles. drawDots then paints each rectangle, using the selected paint only
 * at selectedIndex. The count and selectedIndex fields come from the base class.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.DotIndicator;

/**
 * Draws one filled rectangle per page, side by side; only the rectangle at selectedIndex uses
 * the selected paint.
 */
public class SquareIndicator extends DotIndicator {
    private int dotWidth;
    private int dotHeight;
    private int dotSpacing;

    protected Paint normalPaint;
    protected Paint selectedPaint;

    private AppConfig appSettings;

    protected int nightSelectedColor;
    protected int nightNormalColor;

    public SquareIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every field that updateHeight and drawDots read is filled in here, and the base init is
     * called only after that.
     */
    @Override
    protected void init() {
        Resources resources = context.getResources();
        selectedColor = resources.getColor(R.color.detail_more_page_position_selected);
        unselectedColor = resources.getColor(R.color.detail_more_page_position_normal);
        nightSelectedColor = resources.getColor(R.color.detail_more_page_position_selected_night);
        nightNormalColor = resources.getColor(R.color.detail_more_page_position_normal_night);
        dotWidth = resources.getDimensionPixelSize(R.dimen.detail_more_page_position_width);
        dotHeight = resources.getDimensionPixelSize(R.dimen.detail_more_page_position_height);
        dotSpacing = resources.getDimensionPixelSize(R.dimen.detail_more_page_position_interval);
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(unselectedColor);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);
        super.init();
    }

    @Override
    protected void updateHeight() {
        setMinimumHeight(dotHeight);
        // Width fits count rectangles with dotSpacing between them, e.g. 3 dots of 10px with
        // 4px gaps need 10 + 2 * 14 = 38px.
        setMinimumWidth(dotWidth + ((count - 1) * (dotWidth + dotSpacing)));
    }

    @Override
    protected void drawDots(Canvas canvas) {
        // With a single page or none, nothing is drawn.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                // Rectangle i starts at i times width plus gap. Example: with 10px rectangles and
                // 4px gaps, the third one (i = 2) spans x 28 to 38, the right edge of the width
                // updateHeight reserves.
                int startX = i * (dotWidth + dotSpacing);
                if (i == selectedIndex) {
                    com.ss.android.application.app.core.AppData.getInstance();
                    // Both branches build the same rectangle from the top of the view down to
                    // dotHeight, and only the paint differs.
                    RectF recf = new RectF(startX, 0, startX + dotWidth, dotHeight + 0);
                    canvas.drawRect(recf, selectedPaint);
                } else {
                    com.ss.android.application.app.core.AppData.getInstance();
                    RectF recf = new RectF(startX, 0, startX + dotWidth, dotHeight + 0);
                    canvas.drawRect(recf, normalPaint);
                }
            }
        }
    }
}
