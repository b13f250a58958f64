/*
 * Contract for sending a statistics event, optionally tied to an article and extra key-value data,
 * and for exposing shared event parameters.
 */
package com.ss.android.application.app.core;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;

import java.util.Map;

public interface EventReporter {

    void reportEvent(AbstractEvent event, Article article, Map<String, Object> extra_obj);

    EventParams getEventParamHelper();
}
