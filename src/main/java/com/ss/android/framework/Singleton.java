package com.ss.android.framework;

/**
 * Lazily made, once, instance: create() runs on the first get() only.
 */
public abstract class Singleton<T> {
    private volatile T mInstance;

    protected abstract T create();

    public final T get() {
        // The volatile read lets later calls skip the lock. The second read under the lock keeps
        // two threads from both running create(). A null result from create() makes the next get()
        // run it again.
        T instance = mInstance;
        if (instance == null) {
            synchronized (this) {
                instance = mInstance;
                if (instance == null) {
                    instance = create();
                    mInstance = instance;
                }
            }
        }
        return instance;
    }
}
