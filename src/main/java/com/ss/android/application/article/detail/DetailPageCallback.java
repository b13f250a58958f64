package com.ss.android.application.article.detail;

import android.content.Intent;

/**
 * The content fragment of a detail activity (NewDetailActivity): it gets its host, the back
 * presses and the clicks of the title and tool bars.
 */
public interface DetailPageCallback {

    void setDetailView(DetailView detailView);

    /** Consumes a back step of its own (e.g. leaves fullscreen); false lets the host close. */
    boolean handleBackTask();

    boolean handleBackPressed();

    boolean isCommentDialogShowing();

    boolean dismissCommentDialog();

    void onDiggClick(String position);

    void onCommentEntranceClick(String position);

    void onCommentIconClick(String position);

    void onRepinClick(String position);

    void onShareClick();

    void onShareItemClick(int shareType);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Title bar controls that only web contents have; other contents leave them alone. */
    default void onAddressEditClick() {
    }

    default void onSmartClick() {
    }

    default void onSourceClick() {
    }

    default void onTopicClick() {
    }

    default void onMoreClick() {
    }
}
