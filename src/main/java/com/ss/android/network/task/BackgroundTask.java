package com.ss.android.network.task;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Work that runs off the main thread on a shared pool: either a given Runnable or the subclass's
 * own run().
 */
public class BackgroundTask implements Runnable {

    private static final AtomicInteger count = new AtomicInteger();

    /**
     * The pool has no upper bound: each task gets an idle thread or a new one. Daemon threads do
     * not hold the process up at exit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered 1, 2, 3... over the pool's whole life.
            Thread thread = new Thread(r, "BackgroundTask-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Runnable runnable;

    private final String name;

    private final boolean background;

    /**
     * For subclasses that override run().
     */
    public BackgroundTask() {
        this(null, null, false);
    }

    /**
     * @param background true runs the task at background thread priority
     */
    public BackgroundTask(Runnable runnable, String name, boolean background) {
        this.runnable = runnable;
        this.name = name;
        this.background = background;
    }

    /**
     * Runs the runnable on the pool as is, with no renaming or priority change.
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                // Pool threads are reused, so the name and priority are restored in finally.
                // Otherwise the next task would inherit them. The priority goes back to the
                // default, not to its earlier value.
                String oldName = thread.getName();
                if (name != null) {
                    thread.setName(name);
                }
                if (background) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                }
                try {
                    // Calls this task's run(), which subclasses may override, not the wrapper's.
                    BackgroundTask.this.run();
                } finally {
                    if (background) {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    }
                    thread.setName(oldName);
                }
            }
        });
    }

    @Override
    public void run() {
        // Without a runnable and without an override, nothing runs.
        if (runnable != null) {
            runnable.run();
        }
    }
}
