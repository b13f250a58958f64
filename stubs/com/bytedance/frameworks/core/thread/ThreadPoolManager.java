// Stand-in for the outside com.bytedance.frameworks.core.thread library: the shared background thread pool.
package com.bytedance.frameworks.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(ThreadTask task) {
        pool.execute(task);
    }
}
