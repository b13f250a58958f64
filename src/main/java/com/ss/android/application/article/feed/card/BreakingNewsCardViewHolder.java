/*
 * Feed card holder for breaking news that hands all of its work to one BreakingNewsCardController.
 * The base constructor calls bindView, which creates the controller and binds its views, and each
 * bind passes the cell on to the controller. Open, close and action callbacks map to the
 * controller's pause, resume and release.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.decoration.ActionListener;
import com.ss.android.uilib.decoration.VisibilityListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class BreakingNewsCardViewHolder extends FeedCardViewHolder implements ActionListener, VisibilityListener {
    /**
     * Assigned inside bindView, which runs from the base constructor. It has no initializer,
     * because an initializer would run after the base constructor and replace the controller.
     */
    protected BreakingNewsCardController controller;

    public BreakingNewsCardViewHolder(ViewGroup parent, Context context, ArticleListAdapter adapter, ArticleItemActionCallback feedCallback,
                                      EventParams eventParams) {
        super(parent, context, adapter, feedCallback, eventParams);
    }

    @Override
    protected void bindView(View root, EventParams eventParams) {
        if (controller == null) {
            controller = new BreakingNewsCardController(context, feedCallback);
        }
        controller.bindViews(root);
    }

    @Override public void bind(CellRef item, int position, AtomicBoolean hasImpressed) {
        if (controller != null) {
            controller.bindArticle(item);
        }
    }

    /**
     * The controller itself is the impression holder, so canReportImpression is true once bindView
     * has run.
     */
    @Override public ImpressionHolder getImpressionTracker() {
        return controller;
    }

    @Override
    public void onOpen() {
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void onClose() {
        if (controller != null) {
            controller.resume();
        }
    }

    @Override
    public void onAction() {
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_breaking_news_card;
    }
}
