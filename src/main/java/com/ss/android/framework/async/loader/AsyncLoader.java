package com.ss.android.framework.async.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads values by key on background threads and hands each result to its proxy on the main
 * thread. A key asked again while it waits replaces the waiting request; past maxPending waiting
 * keys the oldest is dropped. pause() holds the waiting requests, resume() runs them, stop() drops
 * them and every result still to come.
 */
public class AsyncLoader<K, P, Q, R, T> {

    public interface LoaderProxy<K, P, Q, R, T> {
        T doInBackground(K key, P param, Q extra);

        void onLoaded(K key, P param, Q extra, R extra2, T result);
    }

    private final int maxPending;
    private final int maxRunning;
    private final LoaderProxy<K, P, Q, R, T> proxy;
    /**
     * Insertion order is the queue order, so the first entry is the oldest waiting key.
     */
    private final LinkedHashMap<K, Object[]> pending = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;
    private int running;
    private boolean paused;
    private boolean stopped;

    public AsyncLoader(LoaderProxy<K, P, Q, R, T> proxy) {
        this(16, 2, proxy);
    }

    public AsyncLoader(int maxPending, int maxRunning, LoaderProxy<K, P, Q, R, T> proxy) {
        // Values below 1 are raised to 1, so there is always room for one waiting key and one
        // thread.
        this.maxPending = Math.max(1, maxPending);
        this.maxRunning = Math.max(1, maxRunning);
        this.proxy = proxy;
        this.executor = Executors.newFixedThreadPool(this.maxRunning, runnable -> {
            Thread thread = new Thread(runnable, "AsyncLoader");
            // Daemon threads do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
    }

    public void loadData(K key, P param, Q extra, R extra2) {
        load(key, param, extra, extra2);
    }

    /**
     * A key that is already running is no longer in pending, so loading it again queues a second
     * run.
     */
    public synchronized void load(K key, P param, Q extra, R extra2) {
        if (stopped || key == null) {
            return;
        }
        // Remove first so the key moves to the end as the newest; put alone keeps its old
        // position.
        pending.remove(key);
        pending.put(key, new Object[]{param, extra, extra2});
        // With maxPending 16, the 17th waiting key drops the oldest, which is then never loaded.
        if (pending.size() > maxPending) {
            Iterator<K> it = pending.keySet().iterator();
            it.next();
            it.remove();
        }
        next();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        next();
    }

    public synchronized void stop() {
        stopped = true;
        pending.clear();
        // shutdownNow interrupts running tasks. Their results are still posted but dropped by the
        // stopped check.
        executor.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private void next() {
        while (!paused && !stopped && running < maxRunning && !pending.isEmpty()) {
            Iterator<Map.Entry<K, Object[]>> it = pending.entrySet().iterator();
            Map.Entry<K, Object[]> e = it.next();
            it.remove();
            final K key = e.getKey();
            final P param = (P) e.getValue()[0];
            final Q extra = (Q) e.getValue()[1];
            final R extra2 = (R) e.getValue()[2];
            // running counts tasks handed to the executor and goes down only on the main thread,
            // after the task ends.
            running++;
            executor.execute(() -> {
                T result = null;
                try {
                    result = proxy.doInBackground(key, param, extra);
                } finally {
                    // The result is posted even when doInBackground throws, as null, so running
                    // always goes down. The exception itself still reaches the pool thread.
                    final T value = result;
                    mainHandler.post(() -> {
                        synchronized (AsyncLoader.this) {
                            running--;
                            // After stop(), no result is delivered and nothing new starts.
                            if (stopped) {
                                return;
                            }
                            next();
                        }
                        // Called outside the lock, after the next waiting requests have been
                        // started.
                        proxy.onLoaded(key, param, extra, extra2, value);
                    });
                }
            });
        }
    }
}
