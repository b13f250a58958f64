/*
 * Mutable session record with status explicitly initialised to 0.
 */
package com.ss.android.framework.statistic;

class SessionRecord {

    public long sequence;
    public String name;
    public long timestamp;
    public int count;
    public long sessionDuration;
    public int status = 0;

}
