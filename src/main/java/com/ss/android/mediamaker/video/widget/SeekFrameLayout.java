/*
 * Turns drags across a strip into a seek position. It takes all touches from its children, moves
 * the thumb child to follow the finger, moves the clear window of the SeekFrameBackgroundView to
 * match, and reports a 0 to 1 fraction to the OnSeekChangeListener. Child views are looked up by
 * id after inflation, so the layout must contain all four ids. The track is the layout width minus
 * the thumb width, and the thumb's left edge is kept inside it.
 */
package com.ss.android.mediamaker.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.media.R;
import com.ss.android.media.base.common.view.AlphaImageView;
import com.ss.android.utils.kit.Logger;

public class SeekFrameLayout extends FrameLayout {

    private static final String TAG = SeekFrameLayout.class.getSimpleName();

    private View thumbLayout;
    private View backgroundView;
    private SeekFrameBackgroundView seekFrameBackView;
    private AlphaImageView foregroundView;

    /**
     * Taken from the measure spec sizes rather than the measured dimensions; layoutWidth limits
     * how far the thumb can travel.
     */
    private int layoutWidth;
    private int layoutHeight;

    private OnSeekChangeListener seekListener;

    /**
     * An extra switch on top of isEnabled(); touch handling needs both to be true.
     */
    boolean enabled = true;

    public interface OnSeekChangeListener{
        void onSeekChanged(MotionEvent event, float percent);
    }

    public SeekFrameLayout(Context context) {
        super(context);
    }

    public SeekFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbLayout = findViewById(R.id.thumb_view_layout);
        backgroundView = findViewById(R.id.background_view);
        seekFrameBackView = (SeekFrameBackgroundView) findViewById(R.id.seek_frame_back_view);
        // The casts fail if these ids name views of other types.
        foregroundView = (AlphaImageView) findViewById(R.id.foreground_stub);
        // 前景保持按下状态
        foregroundView.setPressed(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event while enabled keeps children from receiving touches, so this
        // layout's onTouchEvent sees the whole gesture.
        return enabled && isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // Down, move and up all update the position; while enabled every event is consumed, while
        // disabled none is.
        if (enabled && isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    updateSeekPosition(event);
                    break;
                default:
                    break;
            }
            ret = true;
        }
        return ret;
    }

    private void updateSeekPosition(MotionEvent event) {
        Logger.log(TAG, "MotionEvent x = " + event.getX() + ", y = " + event.getY());

        // The finger is treated as the thumb's center, so half the thumb width is subtracted to
        // get its left edge.
        final float leftMargin = thumbLayout.getMeasuredWidth() / 2.f;

        float seekLeft = event.getX() - leftMargin;

        if (seekLeft < 0) {
            seekLeft = 0f;
            thumbLayout.setX(0f);
            seekFrameBackView.setCurrentPercent(0);
        } else if (seekLeft > layoutWidth - thumbLayout.getMeasuredWidth()) {
            seekLeft = layoutWidth - thumbLayout.getMeasuredWidth();
            thumbLayout.setX(layoutWidth - thumbLayout.getMeasuredWidth());
            seekFrameBackView.setCurrentPercent(layoutWidth - thumbLayout.getMeasuredWidth());
        } else {
            thumbLayout.setX(seekLeft);
            seekFrameBackView.setCurrentPercent((int) seekLeft);
        }
        // Uses the clamped seekLeft, so percent stays between 0 and 1 when the finger passes the
        // edges. For example, a 1000 px layout with a 100 px thumb and a touch at x 500
        // gives seekLeft 450 and percent 0.5. If the thumb is as wide as the layout, this divides
        // by zero.
        float percent = seekLeft / (layoutWidth - thumbLayout.getMeasuredWidth());
        if (seekListener != null) {
            // The raw event is passed along as well, so the listener can tell down, move and up
            // apart.
            seekListener.onSeekChanged(event, percent);
        }
    }

    public void setOnSeekChangeListener(OnSeekChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public SeekFrameBackgroundView getSeekFrameBackgroundView() {
        return seekFrameBackView;
    }
}
