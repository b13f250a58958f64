/*
 * Singleton owning one background HandlerThread named "MonitorEventThread", started when the
 * instance is built. Work reaches that thread through post(), which uses a Handler created on
 * first use from the thread's looper; HandlerThread.getLooper() waits until the looper exists, so
 * posting right after construction still reaches the thread.
 */
package com.bytedance.apm.monitor;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CopyOnWriteArraySet;

public class MonitorThreadManager {

    private static HandlerThread monitorThread;

    private static Handler handler;

    private Runnable periodicTask = new Runnable() {

        @Override
        public void run() {
            for (TickListener listener : listeners) {
                listener.onTick();
            }
            getHandler().postDelayed(this, 2 * 60 * 1000);
        }
    };

    private CopyOnWriteArraySet<TickListener> listeners;

    public interface TickListener {
        void onTick();
    }

    private static class SingletonHolder {
        private static final MonitorThreadManager instance = new MonitorThreadManager();
    }

    private MonitorThreadManager() {
        this.listeners = new CopyOnWriteArraySet<MonitorThreadManager.TickListener>();
        monitorThread = new HandlerThread("MonitorEventThread");
        monitorThread.start();
    }

    public static MonitorThreadManager getInstance() {
        return SingletonHolder.instance;
    }

    public void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public Handler getHandler() {

        // Double-checked under the instance lock so concurrent first callers create only one
        // Handler; the field is static, matching the single background thread.
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    handler = new Handler(monitorThread.getLooper());
                }
            }
        }
        return handler;
    }
}
