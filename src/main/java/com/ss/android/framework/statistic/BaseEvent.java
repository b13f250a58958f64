/*
 * Empty abstract base that PairEvent, PendingEvent, SimpleEvent and TimedEvent extend.
 */
package com.ss.android.framework.statistic;

abstract class BaseEvent {

}
