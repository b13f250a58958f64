package com.ralvotix.proxyserver.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads of the video proxy.
 */
public class TaskExecutor {
    /**
     * Starts a thread when none is idle and reuses idle ones; tasks run in no set order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
