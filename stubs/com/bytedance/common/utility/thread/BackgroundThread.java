// Stand-in for the outside com.bytedance.common.utility.thread.BackgroundThread: a named background thread.
package com.bytedance.common.utility.thread;

public class BackgroundThread extends Thread {

    public BackgroundThread() {
        super("BackgroundThread");
    }
}
