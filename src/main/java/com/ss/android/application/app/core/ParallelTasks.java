/*
 * Runs a batch of Runnables on background threads and lets the caller block until they have
 * finished. Add tasks with addTask, start them with runAll, then call awaitAll; runAll sizes a
 * CountDownLatch to the task list, and each finished task counts it down once.
 */
package com.ss.android.application.app.core;

import com.bytedance.common.utility.Logger;
import com.ss.android.network.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ParallelTasks {

    private final List<Runnable> tasks = new ArrayList<Runnable>();
    private boolean finished;

    private CountDownLatch latch;

    public void runAll() {
        latch = new CountDownLatch(tasks.size());
        for (Runnable task : tasks) {
            postTask(task);
        }
    }

    public void awaitAll() {
        if (finished) {
            return;
        }

        try {
            // With no tasks the latch starts at zero and this returns at once; if interrupted,
            // finished stays false and the next call waits again.
            latch.await();
            finished = true;
        } catch (InterruptedException e) {
            // Do nothing
        }
    }

    private void postTask(final Runnable task) {
        if (task == null) {
            return;
        }

        BackgroundTask.execute(() -> runTask(task));
    }

    private void runTask(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            Logger.logThrowable(t);
        } finally {
            // Counting down in finally means a task that throws still releases awaitAll.
            latch.countDown();
        }
    }

    public void addTask(Runnable task) {
        tasks.add(task);
    }
}
