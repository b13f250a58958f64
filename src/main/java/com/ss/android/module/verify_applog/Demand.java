package com.ss.android.module.verify_applog;

/**
 * One test demand of the event-verify server: its id and name.
 */
public class Demand {
    /**
     * Both fields are fixed at construction. Nothing here checks them for null.
     */
    public final String id;
    public final String name;

    public Demand(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
