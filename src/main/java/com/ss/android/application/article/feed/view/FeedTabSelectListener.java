/*
 * Callbacks FeedTabLayout fires on a tab click. onTabUnselected is called for the previous tab
 * before onTabSelected for the new one. Clicking the current tab again calls only onTabReselected.
 */
package com.ss.android.application.article.feed.view;

public interface FeedTabSelectListener {

    void onTabSelected(FeedTabItemHolder holder);

    void onTabUnselected(FeedTabItemHolder holder);

    void onTabReselected(FeedTabItemHolder holder);
}
