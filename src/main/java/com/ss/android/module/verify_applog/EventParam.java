package com.ss.android.module.verify_applog;

/**
 * One parameter a demand's events must carry, with the value the verify server gives for it.
 */
public class EventParam {
    /**
     * Both fields are fixed at construction. Nothing here checks them for null.
     */
    public final String key;
    public final String value;

    public EventParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
