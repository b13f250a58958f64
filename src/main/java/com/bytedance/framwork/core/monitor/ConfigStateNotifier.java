package com.bytedance.framwork.core.monitor;

/** Holds whether the monitor's config has been read, from the local cache, the net, or neither. */
public class ConfigStateNotifier {

    private static final ConfigStateNotifier INSTANCE = new ConfigStateNotifier();

    /**
     * Volatile so a readiness set on one thread is seen by others; nothing here sets it back to
     * false.
     */
    private volatile boolean configReady;

    public static ConfigStateNotifier getInstance() {
        return INSTANCE;
    }

    public void onConfigReady() {
        configReady = true;
    }

    public boolean isConfigReady() {
        return configReady;
    }
}
