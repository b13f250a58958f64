/*
 * Draws recording progress as a horizontal bar of recorded segments, scaled so maxDuration fills
 * the width (or the recorded total, if longer), with thin dividers between segments and a mark at
 * 3 seconds until that much is recorded. startRecording appends a zero-length segment and starts a
 * handler tick that, every 15 ms, sets that segment's duration to the elapsed time and redraws;
 * stopRecording ends the ticking. Segments can also be removed from the end, or replaced wholesale
 * from a list of durations and read back the same way.
 */
package com.ss.android.media.video.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.media.R;
import com.ss.android.media.model.VideoSegment;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.LinkedList;

public class VideoRecodeProgressView extends View implements MessageHandler.EventHandler {

    private Paint progressPaint;
    private Paint segmentPaint;
    private Paint dividerPaint;
    private Paint minMarkPaint;
    private Paint pendingPaint;

    private int maxDuration;

    private boolean isRecording;

    private long recordStartTime;
    /**
     * Ordered oldest first; the last entry is the one the tick grows while recording.
     */
    private LinkedList<VideoSegment> segments = new LinkedList<>();
    /**
     * Delivers messages to handleMsg; only what 0 is used, as the redraw tick.
     */
    private Handler tickHandler = new MessageHandler(this);

    private int dividerWidth;

    private int minMarkWidth;

    private boolean blinkOn;


    public VideoRecodeProgressView(Context context) {
        super(context);
        initPaints();
    }

    public VideoRecodeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VideoRecodeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Removes the most recent segment and redraws; does nothing when empty.
     */
    public void undoLastSegment() {
        if (segments.size() > 0) {
            segments.removeLast();
            invalidate();
        }
    }

    public int getTotalRecordingTime() {
        return VideoSegment.getTotalDuration(segments);
    }

    public int getSegmentSize() {
        return segments.size();
    }

    /**
     * Returns null, not an empty list, when there are no segments.
     */
    public ArrayList<Integer> getSegmentDurations() {
        ArrayList<Integer> segmentDurations = null;
        if (segments != null && segments.size() > 0) {
            segmentDurations = new ArrayList<>();
            for (VideoSegment segment : segments) {
                segmentDurations.add(segment.getDuration());
            }
        }
        return segmentDurations;
    }

    private void initPaints() {
        progressPaint = new Paint();
        segmentPaint = new Paint();
        dividerPaint = new Paint();
        minMarkPaint = new Paint();
        pendingPaint = new Paint();

        dividerWidth = (int) ViewUtils.dpToPx(getContext(), 2.0F);
        minMarkWidth = (int) ViewUtils.dpToPx(getContext(), 4.0F);

        Resources resources = getResources();
        setBackgroundColor(resources.getColor(R.color.material_white_20));
        progressPaint.setColor(resources.getColor(R.color.ssxinmian7));
        progressPaint.setStyle(Style.FILL);
        segmentPaint.setColor(resources.getColor(R.color.ssxinmian4));
        segmentPaint.setStyle(Style.FILL);
        dividerPaint.setColor(resources.getColor(R.color.ssxinmian4));
        dividerPaint.setStyle(Style.FILL);
        minMarkPaint.setColor(resources.getColor(R.color.ssxinmian4));
        minMarkPaint.setStyle(Style.FILL);
        pendingPaint.setColor(resources.getColor(R.color.ssxinmian7));
        pendingPaint.setStyle(Style.FILL);
    }

    /**
     * Each tick redraws. While recording it also stores the elapsed time in the last segment and
     * re-posts itself 15 ms later, so stopping ends the loop at the next tick and keeps the
     * duration from that tick.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 0:
                invalidate();
                blinkOn = !blinkOn;
                if (isRecording) {
                    // startRecording adds a segment before setting isRecording, so getLast has an
                    // entry here.
                    segments.getLast().setDuration((int) (System.currentTimeMillis() - recordStartTime));
                    tickHandler.sendEmptyMessageDelayed(0, 15);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int startX = 0;
        int startY = 0;

        int totalDuration = 0;
        int progress = 0;
        // The scale is maxDuration unless the recorded total exceeds it; then it is the total, so
        // the segments together fit the width.
        if (segments.size() > 0) {
            totalDuration = maxDuration;
            int realDuration = getTotalRecordingTime();
            boolean isExceed = realDuration > maxDuration;
            if (isExceed) {
                totalDuration = realDuration;
            }

            Logger.debug("VideoRecodeProgressView", "Block count = " + segments.size());
            int stopX = 0;
            for (int i = 0, count = segments.size(); i < count; i++) {
                VideoSegment part = segments.get(i);
                int duration = part.getDuration();

                Logger.debug("VideoRecodeProgressView", "Part: " + i + ", Duration: " + duration);

                // The right edge accumulates each segment's share of the width. Example:
                // maxDuration 15000, width 1500 and segments of 3000 and 4500 ms give edges 300
                // and 750, with a 2 dp divider ending at 300 only, since none follows the last
                // segment.
                stopX += (int) (duration * 1.0f / totalDuration * width);
                // Over the limit, the part up to where maxDuration falls is drawn with the
                // progress paint and the rest with the pending paint.
                if (isExceed) {
                    int tmpStopX = startX + (int) ((maxDuration - progress) * 1.0f / totalDuration * width);
                    canvas.drawRect(startX, startY, tmpStopX, height, progressPaint);
                    startX = tmpStopX;
                    stopX = startX + (int) ((duration - (maxDuration - progress)) * 1.0f / totalDuration * width);
                    canvas.drawRect(startX, startY, stopX, height, pendingPaint);
                } else {
                    canvas.drawRect(startX, startY, stopX, height, progressPaint);
                }
                startX = stopX;
                if (i < segments.size() - 1) {
                    canvas.drawRect(stopX - dividerWidth, startY, stopX, height, dividerPaint);
                }
                progress += duration;
            }

        }
        // mark for the minimum recording duration (3 s) until it is reached
        if (progress < 3000) {
            // Position of 3000 ms on the maxDuration scale, e.g. 3000 / 15000 * 1500 = 300 px.
            // progress is the sum of all segment durations, so the mark disappears once they reach
            // 3 s.
            int markX = (int) (3000.0F / maxDuration * width);
            canvas.drawRect(markX, 0, markX + minMarkWidth, height, minMarkPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One tick on attach draws the bar; it repeats only while a recording is in progress.
        tickHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending ticks so none run after detach.
        tickHandler.removeMessages(0);
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        invalidate();
    }

    public void startRecording() {
        VideoSegment segment = new VideoSegment(0, "tmp");
        segments.add(segment);
        recordStartTime = System.currentTimeMillis();
        isRecording = true;
        tickHandler.sendEmptyMessage(0);
    }

    public void stopRecording() {
        isRecording = false;
    }

    /**
     * A null or empty list keeps the current segments; otherwise they are replaced, one per given
     * duration.
     */
    public void setSegmentDurations(ArrayList<Integer> segmentDurations) {
        if (segmentDurations != null && segmentDurations.size() > 0) {
            segments.clear();
            for (Integer duration : segmentDurations) {
                VideoSegment segment = new VideoSegment(duration, "tmp");
                segments.add(segment);
            }

        }
        invalidate();
    }


}
