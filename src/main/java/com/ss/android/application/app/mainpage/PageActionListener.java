/*
 * Receives load start, failure and success, plus combined paging-state changes.
 */
package com.ss.android.application.app.mainpage;

public interface PageActionListener {
    void onLoadStart();

    void onLoadFailed();

    void onLoadSuccess();

    void onStateChanged(boolean hasMore, boolean isLoading, boolean isEmpty);
}
