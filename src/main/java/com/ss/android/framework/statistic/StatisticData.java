/*
 * Plain holder of one statistic record's fields, with no behaviour, visible only inside this
 * package.
 */
package com.ss.android.framework.statistic;

class StatisticData {
    public String label;
    public boolean enabled;
    public String name;
    public int code;
    public long timestamp;
    public long startTime;
    public long duration;
    public int count;
    public boolean sent;
    public boolean persisted;
}
