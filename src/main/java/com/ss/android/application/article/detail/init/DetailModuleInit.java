/*
 * Plugs the detail module into app start-up: init() stores three detail activity classes and this
 * object as the callback in static fields of ToolbarHelper, so those fields get nothing from here
 * until init() has run. Through that callback, getViewParam and onShowToolbar act only on
 * NewDetailActivity instances and leave other activities untouched.
 */
package com.ss.android.application.article.detail.init;

import android.app.Activity;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.NewVideoDetailActivity;
import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.application.article.detail.module.ToolbarListener;
import com.ss.android.application.article.detail.livevideo.DoubleListVideoActivity;
import com.ss.android.framework.statistic.event.AppLogEvent;

public class DetailModuleInit implements IModuleInitAdapter, ToolbarListener {

    @Override
    public IModuleInitAdapter get() {
        return this;
    }

    @Override
    public void init() {
        ToolbarHelper.firstClass = NewVideoDetailActivity.class;
        ToolbarHelper.secondClass = NewDetailActivity.class;
        ToolbarHelper.thirdClass = DoubleListVideoActivity.class;
        ToolbarHelper.callback = this;
    }

    @Override
    public AppLogEvent getViewParam(Activity activity) {
        // Any other activity, including null, gets null instead of a view event.
        return activity instanceof NewDetailActivity ? ((NewDetailActivity) activity)
                .buildViewEvent(true) : null;
    }

    @Override
    public void onShowToolbar(Activity activity, boolean show) {
        if (activity instanceof NewDetailActivity) {
            ((NewDetailActivity) activity).setToolbarVisible(false);
        }
    }

}
