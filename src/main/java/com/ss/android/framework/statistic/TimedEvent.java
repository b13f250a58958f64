/*
 * BaseEvent subclass carrying a single long elapsed value, zero until set.
 */
package com.ss.android.framework.statistic;

class TimedEvent extends BaseEvent {

    public long elapsed;

}
