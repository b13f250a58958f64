/*
 * A feed cell holder that adds nothing to FeedArticleItemView except its layout choice. The
 * constructor passes every argument straight to the superclass, and both layout hooks return the
 * same default item layout.
 */
package com.ss.android.application.article.feed.holder;

import android.content.Context;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;

public class DefaultItemHolder extends FeedArticleItemView {
    public DefaultItemHolder(ViewGroup rootView,
                             ArticleListAdapter adapter,
                             Context context,
                             ArticleItemActionCallback callback,
                             int displayStyle) {
        super(rootView, adapter, context, callback, displayStyle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_default_item_layout;
    }

    /**
     * This is the same resource as getLayoutResId, so the placeholder and the real cell share one
     * layout.
     */
    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.feed_default_item_layout;
    }
}
