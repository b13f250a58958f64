/*
 * Contract for video action bars: bind an article, handle a double tap and say whether it was
 * consumed, expose the view, and accept a text color, event parameters and a log callback.
 */
package com.ss.android.application.article.video.view;

import android.view.View;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

public interface VideoActionView {
    void bindArticle(Article article);

    boolean handleDoubleClick(View view);

    View getView();

    void setTextColor(int color);

    void setEventParamHelper(EventParams helper);

    void setLogCallBack(EventReporter eventReporter);
}
