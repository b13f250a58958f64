package com.ss.android.network.threadpool;

/**
 * A background task on its own thread, named after the work it does so it shows in thread dumps.
 */
public abstract class NamedTask extends Thread {

    /**
     * A Thread starts only once, so each run needs a new instance.
     */
    public NamedTask(String name) {
        super(name);
    }

    @Override
    public abstract void run();
}
