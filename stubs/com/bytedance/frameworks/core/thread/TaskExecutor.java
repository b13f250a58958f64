// Stand-in for the outside com.bytedance.frameworks.core.thread library: the shared pool under the name some callers use.
package com.bytedance.frameworks.core.thread;

public class TaskExecutor {

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManager.getInstance();
    }
}
