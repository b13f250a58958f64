package com.ss.android.application.article.feed.adapter;

import android.view.View;

import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.FeedItemViewBase;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.DetailActionItemView;

import java.util.ArrayList;

/**
 * Actions that feed item views delegate to their host list, covering binding, clicks, swipes and
 * stat logging.
 */
public interface ArticleItemActionCallback {

    boolean isVideoAllowed();

    AppLogEvent getImpressionHelper();

    EventParams getEventParamHelper();

    ArrayList<CellRef> getCellList();

    /**
     * Bind {@link AdItem} to the ad item view
     *
     * @param adItem ad item object
     */
    void bindAd(AdItem adItem);

    /**
     * Bind action item view
     *
     * @param actionView          view showing the action icon
     * @param adItem              ad item object
     * @param viewed              whether the ad is viewed
     * @param videoPlayback       the video playback callback
     * @param expandClickListener expand icon click listener
     */
    void bindActionView(View actionView, final AdItem adItem, boolean viewed, boolean isVideoDraw, VideoPlayer.PlaybackProgressListener videoPlayback, View.OnClickListener adSectionClickListener,View.OnClickListener actionClickListener,View.OnClickListener expandClickListener);

    /**
     * Bind article action item views
     *
     * @param article    article object
     * @param actions    view containing the action icons
     */
    void bindArticleActions(Article article, DetailActionItemView actions);

    void onArticleAction(Article article);

    void onCellAction(CellRef cell);

    /**
     * @param cell     CellRef
     * @param cellView CellRef main view
     */
    void onCellViewAction(CellRef cell, View cellView);

    /**
     * eventLabel carries the parameters that are attached to the tracked event for this cell.
     */
    void onCellEventTracked(CellRef cell, View cellView, EventParams eventLabel);

    /**
     * isClickResumeCard tells the handler whether the toggle came from tapping a resume card.
     */
    void onCellToggle(CellRef cell, View cellView, boolean isClickResumeCard);

    void onCellEventPositioned(CellRef cell, View cellView, int position, EventParams pos);

    void onCellStatEvent(CellRef cell, View cellView, ViewType viewType);

    void onCellStatRecorded(CellRef cell, View cellView, ViewType viewType);

    /**
     * Swipe handler for a cell
     *
     * @param itemView
     * @param cell                CellRef
     * @param cellView            card container
     * @param swipeHelperLastView last swiped view
     * @param position            cell position
     */
    boolean handleCellSwipe(FeedArticleItemView itemView,CellRef cell, View cellView, View swipeHelperLastView, boolean shouldIgnorable, boolean isAnimating, int position);

    /**
     * holder is the base item view being bound, with the same swipe state inputs as
     * handleCellSwipe.
     */
    void bindCellView(FeedItemViewBase holder, CellRef cell, View view, View swipeHelperLastView, boolean shouldIgnorable, boolean isAnimating);

}
