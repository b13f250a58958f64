/*
 * Mutable holder wrapping one long time value, zero until assigned.
 */
package com.ss.android.framework.statistic;

class TimeRecord {

    public long time;

}
