/*
 * Feed card that shows a web panel. bindView creates one PanelViewHolder the first time and reuses
 * it on every later rebind, pointing it at the freshly inflated layout. bind passes each cell to
 * that panel's reportImpression. The panel also serves as the card's impression tracker.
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

import java.util.concurrent.atomic.AtomicBoolean;

public class ListPanelViewHolder extends FeedCardViewHolder {
    private PanelViewHolder panel;

    public ListPanelViewHolder(ViewGroup parent, final Context context, ArticleListAdapter mAdapter,
                               final ArticleItemActionCallback feedCallback, EventParams parentEventParams) {
        super(parent, context, mAdapter, feedCallback, parentEventParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_panel_item;
    }

    @Override
    protected void bindView(View view, EventParams parentEventParams) {
        // The holder keeps a single panel, and so a single WebView, for its whole life. initView
        // still runs on every call so the panel always uses the current layout.
        if (panel == null) {
            panel = new PanelViewHolder(context);
        }
        panel.initView(view);
    }

    @Override
    public void bind(CellRef data, int position, AtomicBoolean stickyChanged) {
        // If bind arrives before bindView has created the panel, the cell is ignored.
        if (panel != null) {
            panel.reportImpression(data, adapter, feedCallback);
        }
    }


    public PanelViewHolder getPanelHolder() {
        return panel;
    }

    @Override
    public ImpressionHolder getImpressionTracker() {
        return panel;
    }
}
