package com.ss.android.media.base.common;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the media screens' background work; a task's result is sent to the given handler (if any)
 * as a message with the given what.
 */
public class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    /**
     * Idle threads are reused; a new thread is made whenever none is free.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void submit(final Handler handler, final Callable<?> callable, final int what) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    // The exception goes out in message.obj in place of a result, so the handler
                    // has to check for it.
                    result = e;
                }
                // With a null handler the result is dropped.
                if (handler != null) {
                    // An Error from the callable is not caught here; it ends in the discarded
                    // Future, and no message is sent.
                    Message message = handler.obtainMessage(what);
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        });
    }
}
