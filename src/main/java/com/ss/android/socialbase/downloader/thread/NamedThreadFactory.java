/*
 * Creates pool threads named with a fixed prefix and a running number, and can reset their daemon
 * status and priority.
 */
package com.ss.android.socialbase.downloader.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义名称
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String namePrefix;

    // 自增标记位置
    private final AtomicInteger threadCounter = new AtomicInteger();

    // 为 false 时强制使用非守护线程和普通优先级
    private final boolean daemon;

    public NamedThreadFactory(String namePrefix, boolean daemon) {
        this.namePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The counter starts at 0 and is incremented first, so a prefix of pool gives pool-1,
        // pool-2 and so on, unique even when threads are created concurrently.
        String threadName = namePrefix + "-" + threadCounter.incrementAndGet();
        Thread thread = new Thread(runnable, threadName);
        // With daemon true, the new thread keeps the daemon flag and priority it inherits from the
        // creating thread.
        if (!daemon) {
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
        }
        return thread;
    }
}
