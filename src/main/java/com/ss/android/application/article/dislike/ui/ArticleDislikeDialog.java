/*
 * Shows the dislike options for an article and reports the user's choices as statistic events
 * through DislikeOptionsManager and EventReporter. Adapter actions arrive through the base
 * listener methods: clicks go to handleItemClick, count changes to notifyCountChanged and removals
 * to submitDislike. Each of these builds its event parameters with buildEventParams. Those
 * parameters come from the detail source once showForDetail has run, and otherwise from the
 * AppLogEvent given to the constructor.
 */
package com.ss.android.application.article.dislike.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.dislike.DislikeOptionsManager;
import com.ss.android.detailaction.WrapHeightLinearLayoutManager;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.List;

/**
 * Desc: ArticleDislikeDialog
 */
public class ArticleDislikeDialog extends BaseDislikeDialog {

    /**
     * Set only by showForDetail. When present, it takes priority over statEvent in
     * buildEventParams.
     */
    private SourceParamProvider detailSource;
    private AppLogEvent statEvent;
    private DislikeOptionsManager dislikeManager;
    private CellRef articleInfo;
    private EventParams statHelper;

    @Override public void onItemClick(ConfigState item, int pos) {
        handleItemClick((DislikeConfig.DislikeOption) item, pos);
    }

    @Override
    public void onItemCountChanged(ConfigState item, int pos, int count) {
        notifyCountChanged((DislikeConfig.DislikeOption) item, pos, count);
    }

    @Override public void onItemRemoved(ConfigState item, int pos) {
        submitDislike((DislikeConfig.DislikeOption) item, pos);
    }

    public ArticleDislikeDialog(Activity ac, EventParams helper, AppLogEvent event, CellRef article) {
        super(ac);

        this.context = ac;

        setOwnerActivity(ac);

        this.statHelper = helper;
        this.statEvent = event;

        // Setting the flag in both value and mask turns on outside-touch notification without
        // changing other window flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        dislikeManager = DislikeOptionsManager.getInstance();
        articleInfo = article;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupSubmitButton();
    }

    /**
     * Called by the base onCreate. When the manager returns a null or zero-size list for this
     * CellRef, the default options are shown instead.
     */
    @Override protected List<DislikeConfig.DislikeOption> getItems() {
        DislikeOptionsManager manager = DislikeOptionsManager.getInstance();
        List<DislikeConfig.DislikeOption> options = manager.getOptions(articleInfo);

        if (options == null || options.size() == 0) {
            options = manager.getDefaultOptions(context);
        }

        return options;
    }


    private void setupSubmitButton() {
        // Replaces the listener the base class put on the same button, so submit here reports the
        // selected reasons to the manager instead of calling the callback. It must run after
        // super.onCreate, because submitButton is only found there.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismissWithAnimation();

                dislikeManager.reportDislikeReasons(articleInfo,
                        buildEventParams(),
                        adapter.getSelectedItems(),
                        new EventParams(statHelper, ArticleDislikeDialog.class));
            }
        });
    }

    public void showForDetail(SourceParamProvider action) {
        // Shows first and binds afterwards, so the more-click event reported in bindDetail already
        // uses the detail source parameters.
        showWithAnimation();

        bindDetail(action);
    }

    private void bindDetail(SourceParamProvider action) {
        detailSource = action;

        //是detail页
        reportStatEvent();
    }

    private void reportStatEvent() {
        AppEvents.ArticleMoreClick event = new AppEvents.ArticleMoreClick();
        event.combineEvent(buildEventParams());

        if (articleInfo != null) {
            Article article = articleInfo.article;

            if (article != null) {
                event.combineEvent(article.toStatItem());
            }

            if (!TextUtils.isEmpty(articleInfo.logExtra)) {
                event.combineJsonObject(articleInfo.logExtra);
            }
        }

        EventReporter.reportEvent(event);
    }

    /**
     * Returns a new LogPbEvent on each call. It returns null when neither a detail source nor a
     * constructor event is set, and callers pass that null on as is.
     */
    private AppEvents.LogPbEvent buildEventParams() {
        if (detailSource != null) {
            //是detail页
            AppEvents.LogPbEvent helper = new AppEvents.LogPbEvent();
            helper.combineEvent(detailSource.getStatParam(true), detailSource.getSourceParam());
            return helper;
        } else if (statEvent != null) {
            AppEvents.LogPbEvent helper = new AppEvents.LogPbEvent();
            helper.combineEvent(statEvent);
            return helper;
        }

        return null;
    }

    public void notifyCountChanged(DislikeConfig.DislikeOption item, int pos, int count) {
        // The base call relabels the submit button for the new selection before the select event
        // is reported with the count.
        super.onItemCountChanged(item, pos, count);
        reportDialogEvent(true, count);
    }

    public void submitDislike(DislikeConfig.DislikeOption item, int pos) {
        // Reports the selected reasons, flushes queued events and gives the callback the same
        // selection. Only then does it start the animated dismissal.
        dislikeManager.reportDislikeReasons(articleInfo,
                buildEventParams(),
                adapter.getSelectedItems(),
                new EventParams(statHelper, ArticleDislikeDialog.class));

        dislikeManager.flushPendingEvents(context);

        if (callback != null) {
            callback.onWordsSelected(adapter.getSelectedItems());
        }

        dismissWithAnimation();
    }

    /**
     * isSelect picks a select or an undo event. The count is stored as text, so a count of 2
     * becomes "2" in mActionTimes.
     */
    private void reportDialogEvent(boolean isSelect, int count) {
        AppEvents.AbstractArticleHideBase event = null;

        if (isSelect) {
            event = new AppEvents.ArticleHideReasonSelect();
            ((AppEvents.ArticleHideReasonSelect) event).mActionTimes = String.valueOf(count);
        } else {
            event = new AppEvents.ArticleHideReasonUndo();
            ((AppEvents.ArticleHideReasonUndo) event).mActionTimes = String.valueOf( count);
        }

        if (articleInfo != null) {
            Article article = articleInfo.article;
            if (article != null) {
                event.combineEvent(article.toStatItem());
                event.mViewSection = "Floating Window";
            }
        }

        event.combineEvent(buildEventParams());
        EventReporter.reportEvent(event);
    }

    /**
     * Every click is reported first. An option of type 3 goes to onWordSelected and the dialog
     * stays open; type 4 closes the dialog and goes to onWordRemoved; other types are only
     * reported.
     */
    public void handleItemClick(DislikeConfig.DislikeOption item, int pos) {
        dislikeManager.reportDislikeClick(articleInfo,
                buildEventParams(),
                item,
                new EventParams(statHelper, ArticleDislikeDialog.class),
                getContext());

        if (callback != null && item.type == 3) {
            callback.onWordSelected(item);
        }

        if (callback != null && item.type == 4) {
            dismissWithAnimation();
            callback.onWordRemoved(item);
        }
    }

    @Override protected RecyclerView.LayoutManager createLayoutManager() {
        return new WrapHeightLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view in the dialog consumes arrive here. Each ACTION_DOWN is reported as
        // a click with no option before the default handling, which may cancel the dialog because
        // the base enables cancel on outside touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dislikeManager.reportDislikeClick(articleInfo,
                    buildEventParams(),
                    null,
                    new EventParams(statHelper, ArticleDislikeDialog.class),
                    getContext());
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected int getMode() {
        return MODE_EMPTY;
    }
}
