/*
 * Callbacks that search views use to report a search, a keyword tap, a more-click or a history
 * clear, and to read the current query.
 */
package com.ss.android.application.app.search.view;

public interface SearchActionListener {

    void onSearch(String keyword, String searchLabel);

    void onMoreClick();

    void onKeywordClick(String keyword);

    void onClearHistory();

    String getQuery();

}
