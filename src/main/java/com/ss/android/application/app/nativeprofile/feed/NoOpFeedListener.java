/*
 * Feed item callback that reacts to nothing. It keeps only the EventParams given at construction
 * and returns it on request. Every action, bind and tracking method has an empty body. The boolean
 * queries answer false, and the impression helper and cell list come back null, so code using it
 * must accept null from those two.
 */
package com.ss.android.application.app.nativeprofile.feed;

import android.view.View;

import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.FeedItemViewBase;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.uilib.base.DetailActionItemView;

import java.util.ArrayList;

public class NoOpFeedListener implements ArticleItemActionCallback {
    /**
     * Set once in the constructor and returned unchanged by getEventParamHelper.
     */
    private EventParams eventParamHelper;

    public NoOpFeedListener(EventParams mEventParamHelper) {
        eventParamHelper = mEventParamHelper;
    }

    @Override
    public EventParams getEventParamHelper() {
        return eventParamHelper;
    }

    @Override
    public boolean isVideoAllowed() {
        // Always false, so items using this callback are told video is not allowed.
        return false;
    }

    @Override
    public void bindActionView(View view, AdItem adItem, boolean checkout, boolean gyro, VideoPlayer.PlaybackProgressListener playbackProgressListener, View.OnClickListener checkoutListener, View.OnClickListener shareListener, View.OnClickListener callbackListener) {

    }

    @Override
    public void bindAd(AdItem item) {

    }

    @Override
    public void onArticleAction(Article article) {

    }

    @Override
    public void bindArticleActions(final Article article, final DetailActionItemView detailActionItemView) {

    }

    @Override
    public void onCellAction(CellRef cellRef) {

    }

    @Override
    public void onCellViewAction(CellRef cellRef, View view) {

    }

    @Override
    public void onCellEventTracked(CellRef cellRef, View view, EventParams event) {

    }

    @Override
    public void onCellToggle(CellRef cellRef, View view, boolean expand) {

    }

    @Override
    public void onCellEventPositioned(CellRef cellRef, View view, int position, EventParams event) {

    }

    @Override
    public void onCellStatEvent(CellRef cellRef, View view, com.ss.android.framework.statistic.ViewType mixedEvent) {

    }

    @Override
    public void bindCellView(FeedItemViewBase feedItemViewBase, CellRef cellRef, View v, View button, boolean openWithoutVideo, boolean isFront) {

    }

    @Override
    public boolean handleCellSwipe(FeedArticleItemView itemView, CellRef cellRef, View savedButton, View deletedButton, boolean savedButtonVisible, boolean deletedButtonVisible, int offset) {
        // Always returns false, doing nothing with the swipe.
        return false;
    }

    @Override
    public void onCellStatRecorded(CellRef cellRef, View itemView, com.ss.android.framework.statistic.ViewType event) {

    }

    @Override
    public AppLogEvent getImpressionHelper() {
        // Returns null; no impression tracking object is available from this callback.
        return null;
    }

    @Override
    public ArrayList<CellRef> getCellList() {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }
}
