package com.ss.android;

public abstract class InjectorUtils {

    /**
     * Kept as an entry point even though there is nothing to set up.
     */
    public static void initialize() {
        // Nothing to initialize.
    }
}
