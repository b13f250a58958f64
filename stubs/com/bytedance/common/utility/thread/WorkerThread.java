// Stand-in for the outside com.bytedance.common.utility.thread.WorkerThread: a named worker thread.
package com.bytedance.common.utility.thread;

public class WorkerThread extends Thread {

    public WorkerThread() {
        super("WorkerThread");
    }
}
