package com.ss.android.application.article.detail;

import com.ss.android.framework.statistic.event.AppLogEvent;

/**
 * 请求详情的来源提供者.
 */
public interface SourceParamProvider {
    /** 获取请求详情的来源参数. */
    AppLogEvent getSourceParam();

    /** 获取统计用参数. */
    AppLogEvent getStatParam(boolean view);
}
