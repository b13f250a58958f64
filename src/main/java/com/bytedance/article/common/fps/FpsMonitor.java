/*
 * Samples the frame rate in short bursts and reports a running average. Each start() measures one
 * window just over 200 ms: from API 16 a Choreographer frame callback counts frames, below that a
 * 1x1 overlay view is invalidated every 10 ms and its onDraw calls are counted. The rate goes to
 * the optional FpsListener and to recordFps, which accumulates samples in one FpsRecord. onReport,
 * from the ReportListener registered in the constructor, averages that record once it is over two
 * minutes old, sends it as an "fps" metric for the scene and marks the next sample to open a new
 * record.
 */
package com.bytedance.article.common.fps;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.frameworks.core.monitor.model.FpsRecord;
import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.framwork.core.monitor.ReportListener;

import org.json.JSONObject;

public class FpsMonitor implements ReportListener {
    /**
     * Minimum age in seconds of the current record before onReport sends it.
     */
    private static int reportIntervalSec = 2 * 60;//导出数据间隔(秒)
    private FpsDrawView drawView = null;
    private WindowManager windowManager = null;
    private volatile boolean running = false;
    private Choreographer.FrameCallback frameCallback;
    private static final Long jankThresholdMs = 200l;//采样时长(ms)，超过后计算fps
    /**
     * Choreographer timestamps are in nanoseconds, so the Choreographer path compares against this
     * value while the view path uses the millisecond one.
     */
    private static final Long jankThresholdNs = jankThresholdMs * 1000 * 1000;//采样时长(ns)
    private static final Long oneSecondMs = 1000l;
    private String sceneName;
    private FpsListener fpsListener;

    private FrameTimeListener frameTimeListener = null;

    private volatile FpsRecord currentRecord;
    /**
     * True means the next sample starts a fresh record instead of adding to currentRecord; it
     * begins true and onReport sets it back after each send.
     */
    private volatile boolean recordPending = true;


    public FpsMonitor(Context context, String sceneName) {
        this.sceneName = sceneName;
        // Choreographer only exists from API 16, so older devices get the window manager and
        // overlay view used by startViewProbe.
        if (Build.VERSION.SDK_INT < 16) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            drawView = new FpsDrawView(context);
        }
        MonitorManager.addListener(this);
    }

    @Override
    public void onReport() {
        try {
            if (!recordPending && currentRecord != null && currentRecord.frameCount > 0) {
                long now = System.currentTimeMillis() / 1000;
                if ((now - currentRecord.timestamp) > reportIntervalSec) {
                    JSONObject metric = new JSONObject();

                    // Average of all samples in the record, e.g. samples 58, 55 and 62 give 175 /
                    // 3 ≈ 58.3; values above 60 are clamped before sending.
                    float fps = currentRecord.fpsSum / currentRecord.frameCount;
                    metric.put("fps", fps > 60f ? 60f : fps);

                    JSONObject category = new JSONObject();
                    category.put("scene", sceneName);

                    MonitorEventSender.sendMetricEvent("fps", sceneName, metric, category, null);
                    // Leaves currentRecord in place but makes the next recordFps call replace it.
                    recordPending = true;
                }
            }
        } catch (Exception ex) {

        }
    }

    private void recordFps(String sceneName, float fps) {
        long now = System.currentTimeMillis() / 1000;
        // A pending flag means the last record was sent or none exists yet, so this sample seeds a
        // new one stamped with the current second.
        if (recordPending) {
            recordPending = false;
            currentRecord = new FpsRecord("useless",sceneName, 1, fps, now);
        } else if (currentRecord != null) {
            currentRecord.fpsSum += fps;
            currentRecord.frameCount++;
        }
    }

    public void setFpsListener(FpsListener fpsListener) {
        this.fpsListener = fpsListener;
    }

    public synchronized void stop() {
        if (running) {
            running = false;
            if (Build.VERSION.SDK_INT < 16) {
                try {
                    windowManager.removeView(drawView);
                    drawView.startTime = -1;
                    drawView.frameCount = 0;
                } catch (Exception e) {
                }
            }
            else {
                if (frameCallback != null) {
                    Choreographer.getInstance().removeFrameCallback(frameCallback);
                }
            }
        }
    }

    public void start() {
        if (!running) {
            running = true;
            if (Build.VERSION.SDK_INT < 16) {
                startViewProbe();
            }
            else {
                startChoreographerProbe();
            }
        }
    }

    private void startViewProbe() {
        drawView.startTime = -1;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, 0,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.height = 1;
        layoutParams.width = 1;

        try {
            // Removing first avoids adding an already attached view; when it isn't attached the
            // removal throws and the exception is ignored.
            windowManager.removeView(drawView);
        } catch (Exception e) {
        }
        windowManager.addView(drawView, layoutParams);

        // Forces a redraw every 10 ms while running, so onDraw fires as often as the screen
        // actually manages; stop() ends the loop by clearing running.
        drawView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    drawView.invalidate();
                    drawView.postDelayed(this, 10);
                }
            }
        }, 10);
    }

    @TargetApi(16)
    private void startChoreographerProbe() {
        frameCallback = new Choreographer.FrameCallback() {

            private long startTime = -1;

            private int frameCount = 0;

            @Override
            public void doFrame(long now) {

                if (startTime == -1) {
                    startTime = now;
                }


                if (frameTimeListener != null) {
                    frameTimeListener.onFrameTime(now / 1000000);
                }
                long duration = ((now - startTime));
                if (duration > jankThresholdNs) {

                    // frameCount * 1e6 / duration(ns) * 1000 gives frames per second; e.g. 12
                    // frames in 210,000,000 ns give 12,000,000 / 210,000,000 * 1000 ≈ 57.1.
                    double fps = (double) (frameCount * 1000L * 1000L) / duration * oneSecondMs.longValue();
                    if (fpsListener != null) {
                        fpsListener.onFps(fps);
                    }
                    android.util.Log.d("MonitorFPS", "doFrame: " + fps);
                    recordFps(sceneName, (float) fps);
                    // Not reposting ends this callback; clearing running lets the next start()
                    // build a new callback with its own counters.
                    running = false;
                } else {
                    frameCount += 1;
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        };
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    private class FpsDrawView extends View {

        private long startTime = -1;

        private int frameCount = 0;

        public FpsDrawView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A startTime of -1 marks a new window, set by startViewProbe and stop(), so counting
            // restarts from zero here.
            if (startTime == -1) {
                startTime = SystemClock.elapsedRealtime();
                frameCount = 0;
            }

            if (frameTimeListener != null) {
                frameTimeListener.onFrameTime(SystemClock.elapsedRealtime());
            }

            final long duration;
            duration = (SystemClock.elapsedRealtime() - startTime);

            if (duration > jankThresholdMs) {

                // Milliseconds here, e.g. 13 frames in 205 ms give 13 / 205 * 1000 ≈ 63.4 fps.
                double fps = (double) frameCount / duration * oneSecondMs.longValue();
                if (fpsListener != null) {
                    fpsListener.onFps(fps);
                }
                recordFps(sceneName, (float) fps);
                // Ends the window: stop() removes the overlay and resets startTime and frameCount.
                FpsMonitor.this.stop();
            }
            frameCount += 1;
        }
    }

    public interface FrameTimeListener {
        void onFrameTime(long now);
    }

    public interface FpsListener {
        void onFps(double v);
    }

}
