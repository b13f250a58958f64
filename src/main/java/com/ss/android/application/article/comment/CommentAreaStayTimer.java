/*
 * Measures how long comment rows stay on screen and reports that time with the number of distinct
 * comments seen. A scroll listener hands the list view to trackVisibleItems, which starts the
 * clock while a comment row is visible and pauses it otherwise. Page lifecycle callbacks start the
 * clock on resume; on pause or destroy they fold the open interval in, report and reset. Time is
 * kept as a running total plus a start mark from the elapsed-realtime clock, and a mark of zero
 * means no interval is open.
 */
package com.ss.android.application.article.comment;

import android.os.SystemClock;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.tracker.CommentAreaTracker;
import com.ss.android.application.article.comment.commentlist.CommentAdapter;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.base.page.PageLifecycleListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommentAreaStayTimer implements PageLifecycleListener {
    /**
     * Ids of comment rows seen since the last reset; because this is a set, a comment scrolled
     * past twice is counted once in the impression count.
     */
    private final Set<Long> impressedIds = new HashSet();
    private final EventParams statisticParams;
    private final com.ss.android.application.article.detail.SourceParamProvider articleDetailParams;
    boolean hasLoggedImpression;
    /**
     * Sum of closed intervals in milliseconds; the open interval is added only when tracking
     * pauses.
     */
    private long stayDuration = 0L;
    private long visibleStartTime;
    private boolean tracking = false;
    private SpipeItem article;
    private String categoryName;
    public final AbsListView.OnScrollListener scrollListener = new CommentAreaStayTimer.VisibleRangeListener();

    public CommentAreaStayTimer(EventParams statisticParams, SpipeItem article, SourceParamProvider articleDetailParams, String mCategoryName) {
        this.statisticParams = statisticParams;
        this.article = article;
        this.articleDetailParams = articleDetailParams;
        this.categoryName = mCategoryName;
    }

    /**
     * Sends nothing when no time was accumulated. Otherwise sends two events built from the same
     * figures, the second converted with toV3 from the statistic params. Stay time goes out in
     * seconds, e.g. 4500 ms becomes 4.5, but is forced to 0 when the article has fewer than one
     * comment.
     */
    private void reportStayEvent() {
        long stayDuration = this.stayDuration;
        if (stayDuration > 0L) {
            EventParams eventParams = new EventParams(this.statisticParams, this.getClass());
            eventParams.putInt("article_comment_count", this.article.mCommentCount);
            eventParams.putInt("article_comment_impr_count", this.impressedIds.size());
            eventParams.putLong("comment_stay_duration", stayDuration);
            AppEvents.ArticleCommentAreaStay event = new AppEvents.ArticleCommentAreaStay();
            event.commentCount = this.article.mCommentCount;
            event.imprCommentCount = this.impressedIds.size();
            if (event.commentCount < 1) {
                event.stayTime = 0.0D;
            } else {
                event.stayTime = (double) (stayDuration) / 1000.0D;
            }

            event.combineEvent(this.articleDetailParams.getSourceParam());
            event.combineEvent(this.articleDetailParams.getStatParam(true));
            Map<String, Object> params = new HashMap();
            EventParamsKt.fillDisplayArticleParams(eventParams, params);
            // The comment_position display parameter is dropped so it is not merged into this
            // area-level event.
            params.remove("comment_position");
            event.combineMap(params);
            EventReporter.reportEvent(event);
            EventReporter.reportEvent(event.toV3(eventParams));
        }

    }

    @Override
    public void onCreate() {
        this.resetTracking();
    }

    private void resetTracking() {
        this.stayDuration = 0L;
        this.visibleStartTime = 0L;
        this.impressedIds.clear();
    }

    @Override
    public void onResume() {
        this.startTracking();
    }

    @Override
    public void onPause() {
        // Order matters: pausing adds the open interval before the report reads the total, and
        // resetting afterwards keeps the next resume from reporting the same time again.
        this.pauseTracking();
        this.reportStayEvent();
        this.resetTracking();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onDestroy() {
        this.pauseTracking();
        this.reportStayEvent();
        this.resetTracking();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onViewCreated() {
    }

    public void startTracking() {
        this.tracking = true;
        // Opens an interval only when none is open, so repeated calls from every scroll callback
        // do not move the start forward and lose time.
        if (this.visibleStartTime == 0L) {
            this.visibleStartTime = SystemClock.elapsedRealtime();
        }

    }

    public void pauseTracking() {
        this.tracking = false;
        // Example: with start mark 10000 and now 13500, this adds 3500 ms; the mark is then
        // cleared, so a second pause adds nothing.
        if (this.visibleStartTime != 0L) {
            if (this.visibleStartTime > 0L) {
                this.stayDuration += SystemClock.elapsedRealtime() - this.visibleStartTime;
            }

            this.visibleStartTime = 0L;
        }
    }

    public void finishTracking() {
        this.pauseTracking();
        this.reportStayEvent();
        this.resetTracking();
    }

    public void trackVisibleItems(AbsListView view) {
        if (view != null) {
            ListAdapter adapter = view.getAdapter();
            CommentAdapter commentAdapter = null;
            // The comment adapter may be the list's adapter or one wrapped by a header adapter;
            // any other adapter counts as no comments visible and pauses the clock.
            if (CommentAdapter.class.isInstance(adapter)) {
                commentAdapter = (CommentAdapter)adapter;
            } else if (HeaderViewListAdapter.class.isInstance(adapter) && CommentAdapter.class.isInstance(((HeaderViewListAdapter)adapter).getWrappedAdapter())) {
                commentAdapter = (CommentAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
            }

            if (commentAdapter == null) {
                this.pauseTracking();
            } else if (!commentAdapter.isExpanded()) {
                this.pauseTracking();
            } else {
                int firstTop = view.getFirstVisiblePosition();

                int lastDown = view.getLastVisiblePosition();

                // Positions come from the outer adapter, headers included; if the last visible
                // position is at or past its count, timing pauses without a scan.
                if (adapter.getCount() <= lastDown) {
                    this.pauseTracking();
                } else {
                    boolean tracked = false;

                    // Scans every visible position, e.g. first 3 and last 7 checks 3 through 7;
                    // only rows of view type 0 that hold a CommentItem start the clock and add
                    // their id.
                    while(firstTop <= lastDown) {
                        Object obj = adapter.getItem(firstTop);
                        if (adapter.getItemViewType(firstTop) == 0 && CommentItem.class.isInstance(obj)) {
                            if (!tracked) {
                                this.startTracking();
                                tracked = true;
                            }

                            this.impressedIds.add(((CommentItem)obj).mId);
                        }

                        ++firstTop;
                    }

                    if (!tracked) {
                        this.pauseTracking();
                    }

                    // The enter-comment-area event goes out the first time a comment row is found,
                    // and not again while this flag stays set.
                    if (tracked && !this.hasLoggedImpression) {
                        this.hasLoggedImpression = true;
                        CommentAreaTracker.reportEnterCommentArea(this.statisticParams);
                    }

                }
            }
        }
    }

    public void recordImpression(CommentItem item) {
        this.impressedIds.add(item.mId);
        this.startTracking();
    }

    /**
     * Has side effects: folds any open interval into the total and clears the start mark, so
     * timing stays stopped until startTracking runs again, though the tracking flag is left as it
     * was.
     */
    public long getStayDuration() {
        if (this.visibleStartTime > 0L) {
            this.stayDuration += SystemClock.elapsedRealtime() - this.visibleStartTime;
        }

        this.visibleStartTime = 0L;
        return this.stayDuration;
    }

    /**
     * Replaces the total and discards any open interval without adding it.
     */
    public void setStayDuration(long stayDuration) {
        this.stayDuration = stayDuration;
        this.visibleStartTime = 0L;
    }

    /** Forgets the last visible range, so the next scroll callback measures the rows again. */
    public void resetVisibleItems() {
        VisibleRangeListener listener = (VisibleRangeListener) scrollListener;
        listener.firstVisibleItem = -1;
        listener.visibleItemCount = -1;
        listener.totalItemCount = -1;
    }

    /** A list that shows its comments as soon as they load starts the timer then. */
    public void onListLoaded() {
        startTracking();
    }

    public boolean isTracking() {
        return this.tracking;
    }

    public EventParams getStatisticParams() {
        return this.statisticParams;
    }

    /**
     * Later reports read the comment count from this article.
     */
    public void bindArticle(Article mArticle, String mCategoryName) {
        this.article = mArticle;
        this.categoryName = mCategoryName;
    }

    private class VisibleRangeListener implements AbsListView.OnScrollListener {
        int firstVisibleItem;
        int totalItemCount;
        int visibleItemCount;

        private VisibleRangeListener() {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Rescans only when the first position, visible count or total changes. The fields
            // start at 0, so a first callback with all three at 0 is skipped until
            // resetVisibleItems sets them to -1.
            if (this.firstVisibleItem != firstVisibleItem || this.visibleItemCount != visibleItemCount || this.totalItemCount != totalItemCount) {
                CommentAreaStayTimer.this.trackVisibleItems(view);
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

        }
    }
}
