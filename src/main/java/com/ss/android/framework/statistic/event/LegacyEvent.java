package com.ss.android.framework.statistic.event;

/**
 * 不建议使用。
 * 上报使用BaseV3Event即可。
 *
 */

@Deprecated
public abstract class LegacyEvent extends BaseV3Event {

}
