package com.bytedance.frameworks.core.monitor.timer;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One background thread that runs every registered callback once per interval, starting with the
 * first registration.
 */
public class MonitorTimer {

    /**
     * The first tick comes 30 s after the first registration, not at it.
     */
    static final long INTERVAL_MS = 30 * 1000L;

    /**
     * Copy-on-write so register or unregister during a tick neither throws nor changes the round
     * in progress.
     */
    private static final List<TimerCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Created once, on the first registration; the thread keeps running even after every callback
     * is unregistered.
     */
    private static Handler handler;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (TimerCallback callback : callbacks) {
                try {
                    callback.flush();
                } catch (Throwable ignored) {
                    // one failing callback does not stop the others or the timer
                }
            }
            // Rescheduled after the callbacks have run, so rounds are 30 s plus their run time
            // apart.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static synchronized void register(TimerCallback callback) {
        // A callback already registered is ignored, so it runs once per tick.
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        if (handler == null) {
            HandlerThread thread = new HandlerThread("monitor-timer");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    public static void unregister(TimerCallback callback) {
        callbacks.remove(callback);
    }
}
