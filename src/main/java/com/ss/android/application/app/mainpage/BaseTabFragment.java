/*
 * Base class for a tab page of the main screen. It stores the PageLauncher given to setContainer
 * and gives no-op or fixed defaults for the intent, selection and feed callbacks. Subclasses
 * override only what they need, but each must supply a category type.
 */
package com.ss.android.application.app.mainpage;

import android.content.Intent;

import com.ss.android.application.article.feed.FeedListCallback;
import com.ss.android.uilib.base.page.AbsFragment;

public abstract class BaseTabFragment extends AbsFragment implements FeedPageCallback {
    protected PageLauncher container;

    public void setContainer(PageLauncher container) {
        this.container = container;
    }

    public void handleIntent(Intent intent) {

    }

    public void onSelectionChanged(boolean selected, int reason) {

    }

    /**
     * Returns the tab's category type number, the one CategoryUtils maps. The subclasses shown
     * return 1 for video and 10 for discovery.
     */
    public abstract int getCategoryType();

    public String getCategoryName() {
        return null;
    }

    @Override
    public boolean canHandleFeed(FeedListCallback feedListCallback) {
        return false;
    }

    @Override
    public void onFeedSelected(FeedListCallback feedListCallback) {

    }

    public void onPendingViewUpdate() {
    }

    /**
     * Defaults: refresh allowed, feed active, no feed claimed, no category name, no tab settings.
     */
    public boolean canRefresh() {
        return true;
    }

    @Override
    public boolean isFeedActive() {
        return true;
    }

    public PageActionListener getTabSettings() {
        return null;
    }
}
