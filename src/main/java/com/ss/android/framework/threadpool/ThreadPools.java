package com.ss.android.framework.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The app's shared executors, their Rx schedulers, the main handler and one worker looper.
 */
public class ThreadPools {

    /**
     * Each pool has a fixed thread count and an unbounded queue, so extra work waits rather than
     * being rejected.
     */
    public static final ExecutorService API_EXECUTOR = newPool("api", 4, Thread.NORM_PRIORITY);
    public static final ExecutorService BACKGROUND_EXECUTOR =
            newPool("background", 4, Thread.NORM_PRIORITY - 1);
    public static final ExecutorService IO_EXECUTOR = newPool("io", 4, Thread.NORM_PRIORITY);
    public static final ExecutorService IMMEDIATE_EXECUTOR = newPool("immediate", 8, Thread.NORM_PRIORITY);
    public static final ExecutorService COMMON_EXECUTOR = newPool("common", 4, Thread.NORM_PRIORITY);
    private static final ExecutorService LOW_PRIORITY_EXECUTOR =
            newPool("low", 2, Thread.MIN_PRIORITY);
    private static final ExecutorService LOG_EXECUTOR = newPool("log", 1, Thread.NORM_PRIORITY - 1);
    private static final ExecutorService DATABASE_EXECUTOR = newPool("db", 1, Thread.NORM_PRIORITY);

    /**
     * Declared after the executors on purpose: static fields initialise in order, so moving these
     * up would hand null to Schedulers.from.
     */
    private static final Scheduler API_SCHEDULER = Schedulers.from(API_EXECUTOR);
    private static final Scheduler BACKGROUND_SCHEDULER = Schedulers.from(BACKGROUND_EXECUTOR);
    private static final Scheduler IO_SCHEDULER = Schedulers.from(IO_EXECUTOR);
    private static final Scheduler LOG_SCHEDULER = Schedulers.from(LOG_EXECUTOR);
    private static final Scheduler DATABASE_SCHEDULER = Schedulers.from(DATABASE_EXECUTOR);

    private static Handler sMainHandler;
    private static HandlerThread sWorkThread;
    private static Handler sWorkHandler;

    /**
     * With an unbounded queue the pool never grows past size threads. When all threads are busy,
     * tasks queue in order.
     */
    private static ExecutorService newPool(final String name, int size, final int priority) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Names look like "pool-io-3"; the counter is per pool and starts at 1.
                Thread thread = new Thread(r, "pool-" + name + "-" + count.incrementAndGet());
                // Daemon threads do not hold the process open at exit.
                thread.setDaemon(true);
                thread.setPriority(priority);
                return thread;
            }
        });
        // Lets even core threads end after 30 s idle, so an idle pool holds no threads. New ones
        // start when work comes.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static void execute(Runnable runnable) {
        BACKGROUND_EXECUTOR.execute(runnable);
    }

    /**
     * Unlike execute, an exception from the task is kept in the Future, not thrown on the pool
     * thread.
     */
    public static Future<?> submit(Runnable runnable) {
        return BACKGROUND_EXECUTOR.submit(runnable);
    }

    public static void executeLowPriority(Runnable runnable) {
        LOW_PRIORITY_EXECUTOR.execute(runnable);
    }

    public static ExecutorService getExecutor() {
        return BACKGROUND_EXECUTOR;
    }

    public static ExecutorService getDefaultExecutor() {
        return BACKGROUND_EXECUTOR;
    }

    public static Scheduler backgroundScheduler() {
        return BACKGROUND_SCHEDULER;
    }

    public static Scheduler getBackgroundScheduler() {
        return BACKGROUND_SCHEDULER;
    }

    public static Scheduler background() {
        return BACKGROUND_SCHEDULER;
    }

    public static Scheduler getScheduler() {
        return BACKGROUND_SCHEDULER;
    }

    public static Scheduler defaultScheduler() {
        return BACKGROUND_SCHEDULER;
    }

    /**
     * Rx's own computation scheduler, not one of the pools above.
     */
    public static Scheduler computation() {
        return Schedulers.computation();
    }

    public static Scheduler io() {
        return IO_SCHEDULER;
    }

    public static Scheduler ioScheduler() {
        return IO_SCHEDULER;
    }

    public static Scheduler getIoScheduler() {
        return IO_SCHEDULER;
    }

    public static Scheduler networkScheduler() {
        return API_SCHEDULER;
    }

    public static Scheduler logScheduler() {
        return LOG_SCHEDULER;
    }

    public static Scheduler databaseScheduler() {
        return DATABASE_SCHEDULER;
    }

    /**
     * Created lazily, once; synchronized so two threads cannot make two handlers.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static Handler mainHandler() {
        return getMainHandler();
    }

    /**
     * The thread starts only once and this class never quits it. getLooper() blocks until the new
     * thread's looper is ready.
     */
    public static synchronized Looper getWorkLooper() {
        if (sWorkThread == null) {
            sWorkThread = new HandlerThread("pool-work");
            sWorkThread.start();
        }
        return sWorkThread.getLooper();
    }

    /** The handler of the one worker thread: posted work runs off the main thread, in order. */
    public static synchronized Handler getHandler() {
        // Every handler alias below returns this one instance.
        if (sWorkHandler == null) {
            sWorkHandler = new Handler(getWorkLooper());
        }
        return sWorkHandler;
    }

    public static Handler getWorkHandler() {
        return getHandler();
    }

    public static Handler getWorkerHandler() {
        return getHandler();
    }

    public static Handler getBackgroundHandler() {
        return getHandler();
    }
}
