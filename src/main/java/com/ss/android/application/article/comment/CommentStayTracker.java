/*
 * Drives a CommentAreaStayTimer from a fragment's lifecycle to measure time spent in an item's
 * comment area. The constructor registers the tracker as a lifecycle callback; onPause finishes or
 * pauses the timer and onResume restarts it, with pageType 10 and 12 taking their own paths. The
 * accumulated duration survives recreation as a Bundle or Intent extra under one key, and for
 * pageType 10 it is posted on the EventBus as a CommentIdBox and taken back in onStayRestored.
 * needResume marks a saved state, so the next resume zeroes the timer instead of starting it.
 */
package com.ss.android.application.article.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.page.PageLifecycleListener;

import org.greenrobot.eventbus.EventBus;

public class CommentStayTracker implements PageLifecycleListener {

    /**
     * Only the values 10 and 12 are tested; any other value takes the default paths.
     */
    private byte pageType;

    private SpipeItem item;

    private CommentAreaStayTimer stayTracker;  //评论停留时间打点

    private String writePosition;    //进入评论区的入口地点

    /**
     * Set when the duration is saved out and cleared in onStayRestored.
     */
    private boolean needResume = false;
    /**
     * Ensures pageType 10 posts its stay event only once per tracker.
     */
    private boolean stayEventPosted = false;
    /**
     * Captured in refreshStay from the timer's tracking state; when true, onPause finishes the
     * session instead of pausing it.
     */
    private boolean isCommentVisible = false;



    private CommentStayTracker() {
    }

    public CommentStayTracker(AbsFragment container, SpipeItem item, SourceParamProvider sourceParamProvider, String categoryName, byte pageType) {
        this.item = item;
        this.pageType = pageType;
        container.addLifecycleCallback(this);
        stayTracker = new CommentAreaStayTimer(container.getEventParamHelper(), item,
                sourceParamProvider, categoryName);
    }

    /**
     * A saved Bundle restores the duration, defaulting to 0 when the key is absent.
     */
    public void restoreStay(Bundle savedInstanceState) {
        stayTracker.onCreate();
        if (savedInstanceState != null) {
            setStayDuration(savedInstanceState.getLong("DURATION_IN_ARTICLE_COMMENT_AREA_STAY", 0));
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onViewCreated() {

    }

    public void onPageActivityCreated() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        if (stayTracker != null) {
            // Pages 10 and 12, or a comment area seen as visible at resume, end the tracking
            // session; any other case only pauses it so it can continue.
            if (pageType == 10 || pageType == 12
                    || isCommentVisible) {
                stayTracker.finishTracking();
            } else {
                stayTracker.pauseTracking();
            }
        }
    }

    @Override
    public void onResume() {
        if (pageType == 10) {
            resumeStay();
        } else {
            refreshStay();
        }
    }

    public void onPageVisible() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * With needResume set, the duration is zeroed and the timer is not started; otherwise it
     * starts if the item has comments.
     */
    private void refreshStay() {
        if (stayTracker != null) {
            isCommentVisible = stayTracker.isTracking();
            if (needResume) {
                clearStayDuration();
            } else {
                showCommentPage();
            }
        }
    }

    public void onEnterCommentArea() {
        // Only pageType 10 reacts; it posts the current duration once and ignores later entries.
        switch (pageType) {
            case 10:
                if (stayEventPosted) {
                    return;
                }
                stayEventPosted = true;
                postStayEvent();
                break;
        }
    }

    private void resumeStay() {
        // For pageType 10, tracking restarts on resume only until the stay event has been handed
        // off.
        if (!stayEventPosted) {
            showCommentPage();
        }
    }

    public void saveStayState(Bundle outState) {
        if (outState != null) {
            // Marks needResume so the next refreshStay zeroes the timer rather than restarting it.
            needResume = true;
            outState.putLong("DURATION_IN_ARTICLE_COMMENT_AREA_STAY", getStayDuration());
        }
    }

    public void saveStayToIntent(Intent intent) {
        if (intent != null) {
            needResume = true;
            intent.putExtra("DURATION_IN_ARTICLE_COMMENT_AREA_STAY", getStayDuration());
        }
    }

    private void postStayEvent() {
        EventBus.getDefault().post(new CommentIdBox(getStayDuration()));
    }

    public void onStayRestored(CommentIdBox commentIdBox) {
        if (commentIdBox != null) {
            // The value carried by the box becomes the duration, and tracking restarts with
            // needResume cleared.
            applyStayDuration(commentIdBox.getCommentId());
            stayTracker.startTracking();
            needResume = false;
        }
    }

    private void postStartEvent() {
        EventBus.getDefault().post(new CommentIdHolder());
    }

    public CommentAreaStayTimer getStayTracker() {
        return stayTracker;
    }

    private long getStayDuration() {
        return stayTracker.getStayDuration();
    }

    private void setStayDuration(long stay) {
        stayTracker.setStayDuration(stay);
    }

    /** Starts the stay over: what was counted so far is dropped. */
    public void resetStay() {
        clearStayDuration();
    }

    private void clearStayDuration() {
        applyStayDuration(0);
    }

    private void applyStayDuration(long stay) {
        stayTracker.setStayDuration(stay);
    }

    public void onPageStop() {
        // Pauses first and then zeroes, so the time counted before the stop is dropped.
        stayTracker.pauseTracking();
        clearStayDuration();

    }

    public void finishStay() {
        // Resolves the write position first so that finishing the session sees it.
        ensureWritePosition();
        stayTracker.finishTracking();
    }

    private void showCommentPage() {
        // A missing item, or one with no comments, never starts tracking.
        if (item == null || item.mCommentCount == 0) {
            return;
        }
        ensureWritePosition();
        if (stayTracker != null) {
            stayTracker.startTracking();
            if (pageType == 10
                    || pageType == 12) {
                postStartEvent();
            }
        }
    }


    /**
     * Reads the params only while writePosition is empty. The field keeps the raw value that was
     * read, while the params receive the rewritten entrance; for example, is_fullscreen 1 turns
     * any position other than double_list_video into fullscreen_comment_entrance.
     */
    private void ensureWritePosition() {
        if (TextUtils.isEmpty(writePosition)) {
            EventParams eventParams = stayTracker.getStatisticParams();
            writePosition = eventParams.getParamScoped(String.class, "comment_write_position", 2);

            // 非 double_list_video 入口按是否全屏改写入口位置
            if (!TextUtils.equals(writePosition, "double_list_video")) {
                if (eventParams.getParamScoped(Integer.class, "is_fullscreen", 2) == 1) {
                    eventParams.putString("comment_write_position", "fullscreen_comment_entrance");
                } else {
                    eventParams.putString("comment_write_position", "list_comment_entrance");
                }
            }
        }
    }

    public void onArticleChanged(Article article, String sourceParam) {
        // Finishes the old item's stay before the tracker and its timer switch to the new article.
        finishStay();
        item = article;
        if (stayTracker != null) {
            stayTracker.bindArticle(article, sourceParam);
        }
    }
}
