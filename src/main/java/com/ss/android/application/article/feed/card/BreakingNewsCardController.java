/*
 * Drives a swipeable breaking-news card. bindViews finds the title, pager and indicator, then
 * bindArticle fills a BreakingNewsPagerAdapter with the cell's child cells and starts the
 * indicator's autoplay. The indicator calls onPositionIncrease to advance the pager, wrapping back
 * to the first page. The pager's CardPageChangeListener moves the indicator, marks pages shown and
 * hidden in the adapter, and reports an impression for each selected page. Item clicks come back
 * through onItemClick. bindViews must run before bindArticle, because bindArticle returns early
 * while viewPager is null.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.view.BreakingNewsCardIndicatorView;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.statistic.context.CategoryMapper;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams.HotNewsCardEvent;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BreakingNewsCardController extends ImpressionHolder
        implements BreakingNewsPagerAdapter.ItemClickListener, BreakingNewsCardIndicatorView.IndicatorPositionListener {

    /**
     * Cell currently bound, whose cellList holds the pages; bindArticle compares it by reference
     * to detect a rebind of the same cell.
     */
    protected CellRef article;
    protected Context context;
    private List<CellRef> articles;
    protected BreakingNewsCardIndicatorView indicatorView;
    /**
     * Set once the pager reports a drag and cleared only by initPager, so it decides whether later
     * page changes count as user swipes.
     */
    protected boolean userDragging;
    protected ViewPager viewPager;
    protected BreakingNewsPagerAdapter pagerAdapter;
    /**
     * Last swipe kind, one of "auto", "left_swipe" or "right_swipe", written by the page listener.
     */
    protected String slideDirection = "auto";
    protected ArticleItemActionCallback feedCallback;
    private CardPageChangeListener pageChangeListener;
    private TextView titleView;
    /**
     * Last selected page, or -1 before the first selection; used to restore the page on a rebind
     * and to mark the previous page hidden.
     */
    private int currentPosition = -1;
    /**
     * Reused event parameter map; each report overwrites the same four keys.
     */
    private Map<String, Object> trackParams;

    BreakingNewsCardController(Context context, ArticleItemActionCallback feedCallback) {
        this.context = context;
        this.feedCallback = feedCallback;

    }

    public void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.news_card_title);
        viewPager = (ViewPager) root.findViewById(R.id.news_card_viewpager);
        indicatorView = (BreakingNewsCardIndicatorView) root
                .findViewById(R.id.news_card_indicator);
    }

    /**
     * Binding the same cell again only restores the last selected page and marks it shown again,
     * without rebuilding the adapter.
     */
    public void bindArticle(CellRef news) {
        if (article == news && viewPager != null) {
            //just reset current position
            if (currentPosition >= 0) {
                //reset current pos
                viewPager.setCurrentItem(currentPosition);
                if (pagerAdapter != null) {
                    pagerAdapter.onItemShown(currentPosition);
                }
            }
            return;
        }

        if (viewPager==null) return;

        // Articles are taken from the cell only after the checks, so a null or empty list leaves
        // the previous article and its list bound.
        if (news == null || news.cellList == null) return;

        if (news.cellList.size() <= 0) return;

        // The field is set before initPager so the title shows the new cell.
        this.article = news;
        articles = news.cellList;

        initPager();
        // The listener is added once per controller; adding it on every bind would report each
        // page change several times.
        if (pageChangeListener == null) {
            pageChangeListener = new CardPageChangeListener();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setArticles(articles);
        pagerAdapter.setPager(viewPager);
        // The indicator and the first impression start from whichever page the pager already
        // shows.
        int current = viewPager.getCurrentItem();
        // Guards against a current index left over from a longer list, such as page 5 with only 3
        // articles; in that case autoplay and the click listener are not set up.
        if (articles.size() > current) {
            pagerAdapter.resume();
            pagerAdapter.setItemClickListener(this);
            indicatorView.setDuration(
                    DisplaySettings.getInstance().breakingNewsCardDuration.getValue());
            indicatorView.setCount(pagerAdapter.getCount());
            indicatorView.setAutoPlay(true);
            indicatorView.setIndicatorPositionIncreaseCallback(this);
            indicatorView.setCurrentItem(current);
            reportCardImpression(articles.get(current), current, true);
            pagerAdapter.onItemShown(current);
        }
        // Every later page scroll, automatic or dragged, takes 500 ms.
        setScrollDuration(500);
    }

    /**
     * Uses reflection to replace the ViewPager's private scroller with one that keeps the pager's
     * interpolator but ignores the requested duration and always uses t milliseconds. If either
     * field cannot be found or set, the exception is dropped and the pager keeps its own scroller.
     */
    public void setScrollDuration (int t){
        try{
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Scroller scroller = new Scroller(context,(Interpolator) interpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, t);
                }
            };
            mScroller.set(viewPager,scroller);
        }catch(Exception ignore){
        }
    }

    /**
     * Resets swipe tracking for a new cell and sets the title. The adapter is created only once,
     * so later binds reuse it.
     */
    protected void initPager() {

        //reset drag state
        this.slideDirection = "auto";
        this.userDragging = false;
        if (article != null) {
            titleView.setText(article.title);
        }
        if (pagerAdapter == null) {
            pagerAdapter = new BreakingNewsPagerAdapter(context, feedCallback, false);
        }
    }

    public void pause() {
        if (pagerAdapter != null) {
            pagerAdapter.pause();
        }
    }

    public void resume() {
        // This resumes the adapter that pause() paused.
        if (pagerAdapter != null) {
            pagerAdapter.resume();
        }
    }

    /**
     * Stops the indicator, then has the adapter remove its container views and clear its view
     * cache.
     */
    public void release() {
        if (indicatorView != null) {
            indicatorView.release();
        }
        if (pagerAdapter != null) {
            pagerAdapter.removeContainerViews();
        }
    }

    @Override
    public void onPositionIncrease(int position) {
        if (articles == null || articles.size() == 0) return;
        Logger.debug(BreakingNewsCardController.class.getSimpleName(), "onIndicatorPositionIncrease " + position);
        if (position + 1 >= articles.size()) {
            position = (position + 1) % articles
                    .size();
        } else {
            position++;
        }
        viewPager.setCurrentItem(position, true);

    }

    protected void reportCardClick(CellRef article, int position, View itemView) {
        feedCallback.onCellViewAction(article, itemView);
    }

    /**
     * Reports a card event with a 1-based position: position 0 of 3 articles sends current number
     * 1 and news count 3. visible is true for shown pages and false for clicks.
     */
    protected void reportCardImpression(CellRef article, int position, boolean visible) {
        if (article==null|| article.article==null|| articles==null) return;
        Article a = article.article;
        HotNewsCardEvent o = new HotNewsCardEvent();

        if (trackParams == null) {
            trackParams = new LinkedHashMap<>(4, 1.0F);
        }
        trackParams.put("group_id", String.valueOf(a.mGroupId));
        trackParams.put("item_id", String.valueOf(a.mItemId));
        trackParams.put("article_class", String.valueOf(CategoryMapper.mapName(a.mArticleClass)));
        trackParams.put("impr_id", String.valueOf(a.mImprId));

        o.isShow = visible;
        o.mCurrentNum = position + 1;
        o.mNewsNum = articles.size();
        o.combineMapV3(trackParams);
        EventReporter.reportEvent(o);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (feedCallback == null || articles == null) return;
        article.displayMode = position;
        CellRef news = articles.get(position);
        reportCardClick(this.article, position, view);
        reportCardImpression(news, position, false);
        return;
    }


    private class CardPageChangeListener implements ViewPager.OnPageChangeListener {
        private int lastPosition;

        @Override
        public void onPageScrolled(final int pos, float ratioScroll, final int scrollPixels) {
        }

        @Override
        public void onPageSelected(final int realPos) {
            // count the auto-swipe and user-swipe
            if (BreakingNewsCardController.this.userDragging) {
                //count the user drag
                if (lastPosition < realPos) {
                    BreakingNewsCardController.this.slideDirection = "left_swipe";
                } else if (lastPosition > realPos) {
                    BreakingNewsCardController.this.slideDirection = "right_swipe";
                }
            } else {
                //count the auto-drag
                BreakingNewsCardController.this.slideDirection = "auto";
            }
            lastPosition = realPos;
            indicatorView.setCurrentItem(realPos);
            pagerAdapter.onItemShown(realPos);
            // Impressions are reported only while the pager is on screen and the index exists in
            // the bound cell's list.
            if (BreakingNewsCardController.this.viewPager.isShown() && article != null && article.cellList != null
                    && article.cellList.size() > realPos) {
                CellRef news = article.cellList.get(realPos);
                // report show events of news.
                reportCardImpression(news, realPos, true);
            }
            if (currentPosition >= 0) {
                pagerAdapter.onItemHidden(currentPosition);
            }
            currentPosition = realPos;
        }

        @Override public void onPageScrollStateChanged(final int state) {
            // A user drag ends autoplay for this card; only a later bindArticle with a new cell
            // turns it on again.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                BreakingNewsCardController.this.userDragging = true;
                if (indicatorView != null && indicatorView.getAutoPlay()) {
                    indicatorView.stopAutoPlay();
                }
            }

        }
    }
}
