/*
 * Binds a text-only feed cell. onBeforeBind finds the info layout once, binds footer info against
 * the title view, and then binds the info layout.
 */
package com.ss.android.application.article.feed.venus;

import android.content.Context;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.feed.view.FeedInfoLayoutViewVenus;

public class NoImageCell extends FeedArticleItemView {

    public NoImageCell(ViewGroup parent, ArticleListAdapter adapter, Context context, ArticleItemActionCallback actionCallback, int cellType) {
        super(parent, adapter, context, actionCallback, cellType);
        // The horizontal padding dimension, in pixels, is stored in the inherited mViewType.
        mViewType = context.getResources().getDimensionPixelSize(R.dimen.venus_cell_horizon_padding);

        // applyFontStyle receives both a regular and a medium title style; FeedViewBinder decides
        // which one applies.
        FeedViewBinder.applyFontStyle(mRootViews.titleView, R.style.venus_feed_title_regular, R.style.venus_feed_title_medium);
    }

    @Override
    public void onBeforeBind() {
        // The lookup must come before mInfoLayout.bindFeed, because mInfoLayout stays null until
        // findInfoLayout assigns it.
        findInfoLayout();
        bindFooterInfo(mRootViews.titleView);
        mInfoLayout.bindFeed(this);
    }

    private void findInfoLayout() {
        // The lookup runs only while mInfoLayout is null, so later binds reuse the view already
        // found.
        if (mInfoLayout == null) {
            mInfoLayout = (FeedInfoLayoutViewVenus) mRootViews.container.findViewById(R.id.no_image_info_layout);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.opt_feed_item_article_no_image_venus;
    }

    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.opt_feed_item_article_no_image_new_venus;
    }
}
