/*
 * Holds a feed list's paging state: loaded articles, offset, behot-time bounds, cursor, flags and
 * a numeric loadState. It also decides when a new request is needed. copyFrom copies values into
 * this object's own list rather than sharing the source list, and a null source restores the
 * defaults a new instance gets.
 */
package com.ss.android.application.article.feed;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.CellRef;

import java.util.ArrayList;
import java.util.List;

public class FeedLoadState {
    public List<CellRef> articles;
    public int offset;
    public boolean hasMore;
    public boolean canRefresh;
    public boolean fromLocal;
    public int loadState;
    public long minBehotTime;
    public long maxBehotTime;
    public long lastQueryTime = -1;
    public String cursor;
    public boolean hasLocalMore;
    public boolean topDirty;
    public boolean showTip;
    public String configMark;
    /** The cache key suffix AppData stores the state under, and whether its items merge on load. */
    public String keySuffix;
    public boolean mergeAction;


    public FeedLoadState(FeedLoadState feedLoadState) {
        copyFrom(feedLoadState);
    }

    public FeedLoadState() {
        this(null);
    }

    /**
     * Copies element by element into this object's list, so later changes to the source list don't
     * reach it; keySuffix and mergeAction are neither copied nor reset.
     */
    public void copyFrom(FeedLoadState state) {
        // Copying onto itself would clear the very list it is about to read, so a self-copy
        // returns at once.
        if (state == this) {
            return;
        }
        if (articles == null) {
            articles = new ArrayList<>();
        }
        if (state != null) {
            // When both states share one list object, clearing it first would also empty the
            // source, so the element copy is skipped.
            if (state.articles != articles) {
                articles.clear();
                if (state.articles != null) {
                    articles.addAll(state.articles);

                }
            }
            offset = state.offset;
            hasMore = state.hasMore;
            canRefresh = state.canRefresh;
            fromLocal = state.fromLocal;
            loadState = state.loadState;
            minBehotTime = state.minBehotTime;
            maxBehotTime = state.maxBehotTime;
            lastQueryTime = state.lastQueryTime;
            cursor = state.cursor;
            hasLocalMore = state.hasLocalMore;
            topDirty = state.topDirty;
            showTip = state.showTip;
            configMark = state.configMark;
        } else {
            // Defaults: empty list, offset 0, hasMore and canRefresh true, loadState 0,
            // lastQueryTime -1, and null cursor and configMark.
            articles.clear();
            offset = 0;
            hasMore = true;
            canRefresh = true;
            fromLocal = false;
            loadState = 0;
            minBehotTime = 0;
            maxBehotTime = 0;
            lastQueryTime = -1;
            cursor = null;
            hasLocalMore = false;
            topDirty = false;
            showTip = false;
            configMark = null;
        }
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    /**
     * Lighter than copyFrom(null): loadState, lastQueryTime, cursor, hasLocalMore, topDirty,
     * showTip and configMark keep their current values.
     */
    public void reset() {
        if (articles == null) {
            articles = new ArrayList<>();
        }
        articles.clear();
        offset = 0;
        hasMore = true;
        canRefresh = true;
        fromLocal = false;
        minBehotTime = 0;
        maxBehotTime = 0;
    }

    /**
     * Moves loadState to 2 only from the state matching the direction: a refresh takes 1 to 2 and
     * a non-refresh takes 0 to 2. For example, loadState 0 with refresh=true stays 0, and 2 never
     * changes here.
     */
    public void updateLoadState(boolean refresh) {
        if (refresh) {
            if (loadState == 1) {
                loadState = 2;
            }
        } else {
            if (loadState == 0) {
                loadState = 2;
            }
        }
    }

    /**
     * Null or empty data always asks for a request. Otherwise a logged-in account requests while
     * loadState is 0 and a logged-out one while it is 1, so loadState 2 requests only on empty
     * data. accountManager must be non-null.
     */
    public boolean shouldRequest(List<CellRef> data, SocialAccountManager accountManager) {
        boolean isDataEmpty = data == null || data.isEmpty();
        if (accountManager.isLoggedIn()) {
            return isDataEmpty || loadState == 0;
        } else {
            return isDataEmpty || loadState == 1;
        }
    }

}
