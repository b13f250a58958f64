/*
 * Plays a line-by-line sweep over a TextView that is this layout's first child. setupLines records
 * the line color and gradient width and adds a solid cursor view covering the title.
 * startAnimation then adds one FadingView per text line, each sliding across its line with a 600
 * ms stagger while the cursor moves down. When the last line's animation ends, reset hides the
 * cursor and removes the strips. startAnimation returns early until setupLines has found the
 * title.
 */
package com.alvabex.feature.fantasy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import androidx.annotation.Nullable;
import androidx.core.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;

import java.util.ArrayList;
import java.util.List;

public class LineFadeInTextLayout extends RelativeLayout {

    private TextView titleView;
    private View cursorView;

    private int lineColor;
    private int lineWidth;

    /**
     * Kept for building the cursor and strip views later.
     */
    private Context context;
    private List<FadingView> fadingViews;

    public LineFadeInTextLayout(Context context) {
        super(context);
        this.context = context;
    }

    public LineFadeInTextLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LineFadeInTextLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setupLines(int color, int lineWidth) {
        // Only a TextView at index 0 enables the effect; otherwise the fields stay unset and
        // startAnimation returns early.
        if (getChildCount() > 0 && getChildAt(0) instanceof TextView) {
            lineColor = color;
            this.lineWidth = lineWidth;

            titleView = (TextView) getChildAt(0);

            int id = titleView.getId();
            // The title needs an id because the cursor's RelativeLayout rules refer to it by id,
            // so R.id.title is assigned only when it has none.
            if (id == 0) {
                titleView.setId(R.id.title);
            }

            cursorView = new View(context);

            cursorView.setBackgroundColor(color);
            // The four align rules stretch the cursor to the title's bounds, overriding
            // WRAP_CONTENT.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, titleView.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());

            addView(cursorView, params);

            fadingViews = new ArrayList<>();
        }
    }

    public void startAnimation() {
        if (titleView == null || TextUtils.isEmpty(titleView.getText())) {
            return;
        }
        // If the title reports no lines, any previous run is cleared instead of starting a new
        // one.
        int lineCnt = titleView.getLineCount();
        if (lineCnt <= 0) {
            reset();
            return;
        }

        // Strips from an earlier run are cancelled and removed first so repeated calls do not
        // stack views.
        for (FadingView fadingView1 : fadingViews) {
            fadingView1.animate().cancel();
            removeView(fadingView1);
        }
        fadingViews.clear();

        cursorView.setVisibility(View.VISIBLE);
        cursorView.setTranslationY(0);

        for (int i = 0; i < lineCnt; i++) {
            FadingView fadingView = new FadingView(context);
            // Each strip is transparent at its left edge and reaches the full line color lineWidth
            // pixels in, staying solid to the right.
            fadingView.setGradient(lineColor, 0, 0, lineWidth, 0);

            // Each strip is one title line tall and spans the full width of this layout.
            final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleView.getLineHeight());
            addView(fadingView, params);

            fadingViews.add(fadingView);

            animateLine(fadingView, lineCnt, i);
        }
    }

    public void reset() {
        cursorView.setVisibility(View.GONE);
        for (FadingView fadingView : fadingViews) {
            fadingView.animate().cancel();
            removeView(fadingView);
        }
    }

    private void animateLine(View view, final int lineCnt, final int lineIdx) {
        if (view == null || lineCnt <= 0 || lineIdx >= lineCnt) {
            return;
        }
        // Positions are relative to this layout: the title's top plus the line's top within the
        // text layout puts the strip on that line.
        final int titleTop = titleView.getTop();
        final int titleLeft = titleView.getLeft() + titleView.getPaddingLeft();
        final int textWidth = titleView.getWidth() - titleView.getPaddingLeft() - titleView.getPaddingRight();

        final int lineTop = titleView.getLayout().getLineTop(lineIdx);
        view.setTranslationY(titleTop + lineTop);
        view.setTranslationX(titleLeft);

        view.animate().cancel();
        // Line i starts after i*600 ms and runs for 1000 ms, so with 3 lines the last one ends at
        // 2200 ms.
        view.animate().setStartDelay(lineIdx * 600)
                .translationX(textWidth)
                .setDuration(1000)
                .setInterpolator(PathInterpolatorCompat.create(0.32f, 0.94f, 0.6f, 1))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Moves the cursor to the top of the following line as this line's sweep
                        // begins.
                        final int nextLineIdx = lineIdx + 1;
                        cursorView.setTranslationY(titleView.getLayout().getLineTop(nextLineIdx));
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the end of the last line's sweep clears the effect.
                        if (lineIdx == lineCnt - 1) {
                            reset();
                        }
                    }
                }).start();
    }
}
