/*
 * Plain mutable event record; PendingEvent pairs one with its session data.
 */
package com.ss.android.framework.statistic;

class EventRecord {

    public long id;
    public String eventName;
    public String label;
    public long startTime;
    public long endTime;

    public String eventTag;

    public boolean realTime;
}
