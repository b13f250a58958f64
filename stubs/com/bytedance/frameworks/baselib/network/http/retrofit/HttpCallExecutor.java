// Stand-in for the outside com.bytedance.frameworks.baselib network library: the thread pool for HTTP work.
package com.bytedance.frameworks.baselib.network.http.retrofit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Executor;

public class HttpCallExecutor implements Executor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable command) {
        POOL.execute(command);
    }
}
