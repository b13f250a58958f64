/*
 * Exposes one EventParams object through a single getter, for callers that need event parameters.
 */
package com.ss.android.framework.statistic.context;

public interface EventParamHelperProvider {
    EventParams getEventParamHelper();
}
