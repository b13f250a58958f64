/*
 * Article list view whose empty state counts only data items when the adapter is an
 * ArticleListAdapter, and every item for any other adapter.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.uilib.base.page.ArticleRecycleViewBase;

public class ArticleRecycleView extends ArticleRecycleViewBase {

    public ArticleRecycleView(Context context) {
        super(context);
    }

    public ArticleRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleRecycleView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    public void updateEmptyState() {
        super.updateEmptyState();
        // Assigned after the super call, so it replaces whatever showEmpty value the base class
        // computed.
        showEmpty = ArticleListAdapter.class.isInstance(getAdapter())?((ArticleListAdapter)getAdapter()).getDataCount() == 0: getAdapter().getItemCount() == 0;
    }
}
