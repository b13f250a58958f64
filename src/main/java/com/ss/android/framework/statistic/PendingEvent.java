/*
 * Event record plus session; volatile sending flag gives cross-thread visibility.
 */
package com.ss.android.framework.statistic;

class PendingEvent extends BaseEvent {

    public StatisticData session;

    public EventRecord event;

    public volatile boolean sending = false;
}
