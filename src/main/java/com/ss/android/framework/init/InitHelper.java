package com.ss.android.framework.init;

import android.content.Context;

/**
 * The hook a background job runs before its work, so the app's parts it needs are set up even
 * when the job wakes the process on its own. The application sets it.
 */
public class InitHelper {

    public interface Initializer {
        void initialize(Context context);
    }

    /**
     * Volatile so a job on any thread sees the initializer the application set. It stays null
     * until that happens.
     */
    private static volatile Initializer sInitializer;

    public static void setInitializer(Initializer initializer) {
        sInitializer = initializer;
    }

    public static Initializer getInitializer() {
        return sInitializer;
    }
}
