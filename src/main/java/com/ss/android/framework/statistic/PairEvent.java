/*
 * Event carrying two StatisticData sessions, a reversed flag and an interval.
 */
package com.ss.android.framework.statistic;

class PairEvent extends BaseEvent {

    public StatisticData fromSession;
    public StatisticData toSession;
    public boolean reversed;
    public long interval;
}
