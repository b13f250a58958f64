// Stand-in for the outside com.bytedance.frameworks.core.thread library: a task for its thread pool.
package com.bytedance.frameworks.core.thread;

public abstract class ThreadTask implements Runnable {
}
