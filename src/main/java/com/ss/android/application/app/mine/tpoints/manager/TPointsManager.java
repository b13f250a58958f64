package com.ss.android.application.app.mine.tpoints.manager;

/**
 * The points-task feature's state for the process; the splash screen starts it once per launch.
 */
public class TPointsManager {
    private static final TPointsManager INSTANCE = new TPointsManager();

    /**
     * Volatile so isInited sees a start made on another thread without taking the lock; 0 means
     * not started.
     */
    private volatile long mInitTime;

    public static TPointsManager getInstance() {
        return INSTANCE;
    }

    /** Starts the feature once; later calls keep the first start time. */
    public synchronized void init() {
        // Checked under the lock, so two first calls cannot both set a time.
        if (mInitTime == 0) {
            mInitTime = System.currentTimeMillis();
        }
    }

    public boolean isInited() {
        return mInitTime != 0;
    }
}
