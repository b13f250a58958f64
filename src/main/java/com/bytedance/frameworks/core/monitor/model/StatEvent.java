/*
 * Holder for a named, weighted event with a timestamp. Fields stay public and writable.
 */
package com.bytedance.frameworks.core.monitor.model;

@SuppressWarnings("unused")
public class StatEvent {
    public String name;
    public String category;
    public String tag;
    public float weight;
    public long timestamp;
    public boolean sampled;

    /**
     * Leaves tag null and sampled false.
     */
    public StatEvent(String name, String category, float weight, long timestamp) {
        this.name = name;
        this.category = category;
        this.weight = weight;
        this.timestamp = timestamp;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public StatEvent withTag(String tag) {
        this.tag = tag;
        return this;
    }
}
