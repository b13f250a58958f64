package com.bytedance.framwork.core.monitor;

/** Called on each round of the monitor's timer, so a listener can hand in what it gathered. */
public interface ReportListener {
    /**
     * Takes and returns nothing; a listener passes its data on by itself.
     */
    void onReport();
}
