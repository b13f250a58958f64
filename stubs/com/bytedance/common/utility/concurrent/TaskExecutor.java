// Stand-in for the outside com.bytedance.common.utility.concurrent.TaskExecutor: runs tasks on a shared background pool.
package com.bytedance.common.utility.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Future<?> submitRunnable(Runnable task) {
        return EXECUTOR.submit(task);
    }
}
