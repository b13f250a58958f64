package com.ss.android.application.app.debug;

/**
 * Hands out the debug configuration that the network interceptors read.
 */
public class DebugConfigProvider {

    /**
     * One shared instance, so a change to its fields reaches every reader.
     */
    public static DebugConfig defaultConfig = new DebugConfig();
}
