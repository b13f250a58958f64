/*
 * Starts AsyncTasks in the way the SDK level allows, with the path picked once when the class
 * loads. configureThreadPool can make the shared pool drop its oldest queued task when the pool is
 * full. Any error thrown while a task is started is caught, so execute never throws.
 */
package com.ss.android.framework.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.bytedance.common.utility.Logger;

import java.util.concurrent.ThreadPoolExecutor;

public class AsyncTaskUtils {
    static LegacyAsyncTask asyncTaskImpl;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTaskImpl = new HoneycombAsyncTask();
        } else {
            asyncTaskImpl = new LegacyAsyncTask();
        }
    }

    public static <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
        Logger.debug("AsyncTaskUtils", "execute: " + Thread.currentThread());
        asyncTaskImpl.execute(task, params);
    }

    public static void configureThreadPool(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The cast happens only when the shared executor really is a ThreadPoolExecutor. With
            // DiscardOldestPolicy, a full queue evicts its oldest waiting task instead of throwing
            // RejectedExecutionException, for any rejection after this call.
            if (ThreadPoolExecutor.class.isInstance(AsyncTask.THREAD_POOL_EXECUTOR)) {
                ((ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
            }
        }
    }

    private static class LegacyAsyncTask {
        public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
            try {
                task.execute(params);
            } catch (Throwable t) {

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class HoneycombAsyncTask extends LegacyAsyncTask {
        @Override
        public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
            try {
                // Tasks go to the shared thread pool, so several can run side by side instead of
                // one after another.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } catch (Throwable t) {

            }
        }
    }
}
