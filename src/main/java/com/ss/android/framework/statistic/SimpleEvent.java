/*
 * Concrete BaseEvent subclass adding no fields or behaviour of its own.
 */
package com.ss.android.framework.statistic;

class SimpleEvent extends BaseEvent {

}
