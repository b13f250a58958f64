/*
 * Pager adapter for the breaking-news card. setArticles copies the list, and instantiateItem
 * inflates a page per article or reuses one from a position-keyed view cache, storing each page's
 * ArticleDescCard as the view tag. The controller calls onItemShown and onItemHidden with page
 * indexes; these look up the cached view and add or remove its card from impression tracking.
 * Clicks on a page go to ItemClickListener with the page's position, and removeContainerViews
 * drops the cache.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.newdetail.LRUCacheLinkedHashMap;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionPagerAdapter;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.ArrayList;
import java.util.List;

class BreakingNewsPagerAdapter extends ImpressionPagerAdapter {
    private final ArticleItemActionCallback feedCallback;
    private Context context;
    /**
     * The adapter's own copy of the pages is never null, so getCount and getArticle work before
     * any list is set.
     */
    private List<CellRef> articles = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean useBannerLayout;
    private ItemClickListener itemClickListener;
    private LRUCacheLinkedHashMap<Integer, View> viewCache;
    /**
     * Capacity for the view cache: 4 for up to four articles and 8 otherwise, so 6 articles give
     * 8.
     */
    private int cacheSize = 4;

    BreakingNewsPagerAdapter(Context context, ArticleItemActionCallback feedCallback, boolean useBannerLayout) {
        this.context = context;
        this.feedCallback = feedCallback;
        inflater = LayoutInflater.from(this.context);
        this.useBannerLayout = useBannerLayout;
    }

    /**
     * A null or empty list is ignored and leaves the previous pages in place. A new list replaces
     * the cache, so views built for the old articles are not reused.
     */
    void setArticles(final List<CellRef> articles) {
        if (articles == null || articles.size() < 1) {
            return;
        }
        this.articles.clear();
        this.articles.addAll(articles);
        cacheSize = articles.size() <= 4? 4:8;
        viewCache = new LRUCacheLinkedHashMap<>(cacheSize, 1f, true);
        notifyDataSetChanged();
    }

    void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return articles==null?0:articles.size();
    }

    public CellRef getArticle(int position) {
        if (getCount()<=position) return null;

        return articles.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        CellRef item = getArticle(position);
        View root = null;
        if (viewCache != null) {
            root = viewCache.get(position);
        }else{
            // The cache is null after removeContainerViews, so a fresh one is built and later
            // pages are cached again.
            viewCache = new LRUCacheLinkedHashMap<>(cacheSize, 1f, true);
        }
        ArticleDescCard articleDescCard = null;
        if (root == null) {
            if (useBannerLayout) {
                root = inflater.inflate(R.layout.layout_bd_banner_card_item, null, false);
                articleDescCard = new BannerImageCard(context);
            } else {
                root = inflater.inflate(R.layout.layout_breaking_news_card_item, null, false);
                articleDescCard = new ArticleDescCard(context);
            }
            articleDescCard.bindViews(root);
            articleDescCard.bindArticle(item);
            root.setTag(articleDescCard);
            // The listener keeps the position it was created for, and the view is cached under
            // that same key.
            root.setOnClickListener(new PositionClickListener(position));
            viewCache.put(position, root);
        } else {
            if (root.getTag() instanceof ArticleDescCard) {
                articleDescCard = (ArticleDescCard) root.getTag();
            }
        }
        if (articleDescCard!=null){
            articleDescCard.reportItemShow(item, feedCallback);
        }
        viewGroup.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    /**
     * Builds the impression recorder on the first call and returns the same one afterwards. The
     * category name comes from the feed callback's event parameters, or from new parameters when
     * there is no callback.
     */
    @Override public ImpressionTracker getListener() {
        EventParams eventParamHelper;
        if (feedCallback != null) {
            eventParamHelper = feedCallback.getEventParamHelper();
        }else{
            eventParamHelper = new EventParams(BreakingNewsPagerAdapter.class);
        }
        String categoryName = null;
        if (eventParamHelper != null && eventParamHelper.hasParam("category_name")) {
            categoryName = eventParamHelper.getParamScoped(String.class, "category_name", 2);
        }
        if (listener == null) {
            listener = ImpressionManager.getInstance().getRecorder(null, 1, categoryName, eventParamHelper);
        }
        return listener;
    }

    /**
     * Does nothing for a page that has not been instantiated yet, since only cached views can be
     * looked up.
     */
    public void onItemShown(int position) {
        if (viewCache != null && viewCache.containsKey(position)) {
            View view = viewCache.get(position);
            if (view.getTag() instanceof ArticleDescCard) {
                addImpression((ArticleDescCard)view.getTag());
            }
        }
    }
    public void onItemHidden(int position) {
        if (viewCache != null && viewCache.containsKey(position)) {
            View view = viewCache.get(position);
            if (view.getTag() instanceof ArticleDescCard) {
                removeImpression((ArticleDescCard)view.getTag());
            }
        }
    }

    @Override
    public void removeContainerViews() {
        super.removeContainerViews();
        if (viewCache != null) {
            viewCache.clear();
            viewCache = null;
        }
    }

    private class PositionClickListener implements View.OnClickListener {

        private int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
