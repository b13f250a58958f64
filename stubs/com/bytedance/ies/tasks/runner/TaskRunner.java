// Stand-in for the outside com.bytedance.ies.tasks library: runs tasks on a background thread pool.
package com.bytedance.ies.tasks.runner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    private static final TaskRunner INSTANCE = new TaskRunner();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
