/*
 * Hosts a feed card that shows a horizontal row of recommended profiles through a MultiItemView,
 * and keeps that view attached to SubscribeManager as a listener only while the card is in use.
 * bindView creates the view once per holder and connects it to the inflated layout. bind then
 * pushes the current cell into it and adds the listener on the first bind after bindView, onOpen
 * or onClose. onOpen and onClose resume or pause the adapter and remove the listener. The
 * registered flag keeps each add paired with a single remove.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.decoration.ActionListener;
import com.ss.android.uilib.decoration.VisibilityListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class MultiItemSubscribeClient extends FeedCardViewHolder implements ActionListener, VisibilityListener {

    /**
     * Created lazily on the first bindView and reused by later bindView calls; it also serves as
     * this holder's impression tracker.
     */
    private MultiItemView multiItemView;
    /**
     * True while multiView is added to SubscribeManager; checked before each add and remove so the
     * same listener is not added twice or removed when absent.
     */
    private boolean registered;

    public MultiItemSubscribeClient(ViewGroup parent, Context context, ArticleListAdapter mAdapter, ArticleItemActionCallback feedListener, EventParams xParams) {
        super(parent, context, mAdapter, feedListener, xParams);
    }

    @Override
    protected void bindView(View content, EventParams originParamsMap) {
        if (multiItemView == null) {
            multiItemView = new MultiItemView(context, feedCallback);
        }
        multiItemView.bindViews(content);
        // Resetting here makes the next bind call add the listener again.
        registered = false;
        Logger.log("RegisterSubscribeClient", "init");
    }

    @Override
    public void bind(CellRef mArticle, int position, AtomicBoolean mEnterFrom) {
        multiItemView.bindArticle(mArticle);
        // Only the first bind after bindView, onOpen or onClose registers; later binds just rebind
        // the cell.
        if (!registered) {
            SubscribeManager.getInstance().addListener(multiItemView);
            registered = true;
            Logger.log("RegisterSubscribeClient", "reg");
        }
    }

    @Override
    public ImpressionHolder getImpressionTracker() {
        return multiItemView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.article_multi_item_scroll_layout_venus;
    }

    @Override
    public void onOpen() {
        if (multiItemView != null) {
            multiItemView.onResume();
            // After onOpen or onClose the view gets no subscribe updates until bind runs again.
            if (registered) {
                SubscribeManager.getInstance().removeListener(multiItemView);
                registered = false;
                Logger.log("RegisterSubscribeClient", "unreg1");
            }
        }
    }

    @Override
    public void onClose() {
        if (multiItemView != null) {
            multiItemView.onPause();
            if (registered) {
                SubscribeManager.getInstance().removeListener(multiItemView);
                registered = false;
                Logger.log("RegisterSubscribeClient", "unreg2");
            }
        }
    }

    @Override
    public void onAction() {
        // This does not touch the registration state, so a registered listener stays added.
        if (multiItemView != null) {
            multiItemView.onDestroy();
        }
    }
}
