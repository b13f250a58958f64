/*
 * Drives a feed card that holds a horizontal list of articles. bindView must run first: it finds
 * the card's views and sets up the horizontal RecyclerView with a scroll listener. When the
 * listener asks for more, the holder registers on the default EventBus and hands the current items
 * to a lazily created ArticleFeedLoader. Pages later posted as RecommendPageData are appended by
 * onDataEvent. bindArticle builds a fresh ArticleMultiAdapter for each new cell, while onOpen,
 * onClose and onAction unregister from the bus, and the first two also pause the adapter.
 */
package com.ss.android.application.article.feed.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.cards.ArticleFeedLoader;
import com.ss.android.application.article.feed.cards.ArticleMultiAdapter;
import com.ss.android.application.article.feed.cards.ItemOffsetDecoration;
import com.ss.android.application.article.feed.cards.LoadMoreScrollListener;
import com.ss.android.application.article.feed.recommend.model.RecommendPageData;
import com.ss.android.uilib.decoration.ActionListener;
import com.ss.android.uilib.decoration.VisibilityListener;
import com.ss.android.uilib.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 文章卡片，显示在feed流，内含一个横向的小型feed流
 */
public class MultiItemHolder implements View.OnClickListener, ActionListener, VisibilityListener {
    private Context context;
    private ArticleItemActionCallback itemCallback;
    private View rootView;
    private TextView titleView;
    private ArticleMultiAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * This is the last bound cell, compared by reference in bindArticle to skip repeat binds.
     */
    private CellRef article;
    /**
     * Created on the first load-more request and then kept, even across later bindArticle calls.
     */
    private ArticleFeedLoader dataHelper;
    private View topDivider;
    private View bottomDivider;

    public MultiItemHolder(Context context, ArticleItemActionCallback itemCallback) {
        this.context = context;
        this.itemCallback = itemCallback;
    }

    public void bindView(View rootView) {
        this.rootView = rootView;
        topDivider = rootView.findViewById(R.id.multi_item_top_divider);
        bottomDivider = rootView.findViewById(R.id.multi_item_bottom_divider);
        titleView = (TextView) rootView.findViewById(R.id.multi_item_title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.multi_item_recycleview);
        // Horizontal and not reversed, so item 0 sits at the left.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemOffsetDecoration());
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(layoutManager){

            @Override
            public void onLoadMore(int layoutPosition) {
                if (dataHelper == null) {
                    dataHelper = new ArticleFeedLoader();
                }
                // With no items nothing is requested, and the holder does not register on the bus.
                if (adapter.getItems().size() == 0) {
                    return;
                }
                // The check is needed because greenrobot EventBus throws if the same subscriber
                // registers twice, and load-more can fire many times.
                if (!EventBus.getDefault().isRegistered(MultiItemHolder.this)) {
                    EventBus.getDefault().register(MultiItemHolder.this);
                }
                dataHelper.loadArticles(adapter.getItems());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The articles of every page are appended, including the last page with hasNext false.
     */
    @Subscribe
    public void onDataEvent(RecommendPageData articleList) {
        adapter.addItems(articleList.articles);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinding the same cell does nothing, so items are not appended twice. A new adapter is
     * built for each different cell.
     */
    public void bindArticle(CellRef articleRef, int displayStyle) {
        // This is a reference check, so an equal but distinct CellRef object still rebuilds the
        // adapter.
        if (this.article == articleRef) {
            return;
        }
        if (adapter != null) {
            // The old adapter is paused before being dropped for the new one.
            adapter.pause();
        }
        adapter = new ArticleMultiAdapter(articleRef, itemCallback);
        recyclerView.setAdapter(adapter);
        this.article = articleRef;
        // TextUtils.isEmpty treats null and "" alike, so either hides the title row.
        if (TextUtils.isEmpty(article.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(articleRef.title);
        }
        adapter.setArticle(article);
        // The adapter is resumed only after it has its article, and before the cell's items are
        // added.
        adapter.resume();
        // Items are added to the fresh adapter built for this cell.
        adapter.addItems(articleRef.items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onOpen() {
        EventBus.getDefault().unregister(this);
        // Unlike onAction, this path also pauses the adapter.
        adapter.pause();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Nothing in this class shows the divider again, so a recycled card keeps it hidden.
     */
    public void hideTopDivider() {
        ViewUtils.setVisibilitySafely(topDivider, View.GONE);
    }

    public void hideBottomDivider() {
        ViewUtils.setVisibilitySafely(bottomDivider, View.GONE);
    }

    @Override
    public void onClose() {
        EventBus.getDefault().unregister(this);
        adapter.pause();
    }

    @Override
    public void onAction() {
        // This only stops further page events; the adapter keeps running.
        EventBus.getDefault().unregister(this);
    }
}
