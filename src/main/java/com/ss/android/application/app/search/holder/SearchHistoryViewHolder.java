/*
 * List row for one past search query. bind stores the position and query, shows the text and
 * reports an exposure event once per holder; tapping the row reports a click and asks the listener
 * to search the shown text with source "history", while tapping the delete icon reports a
 * single-item clear and passes the shown text to the listener's onKeywordClick.
 */
package com.ss.android.application.app.search.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.search.view.SearchActionListener;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSTextView;

public class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
    private SSTextView textView;
    private View deleteIcon;
    private SearchActionListener callback;

    private int position = 0;
    private String query = "";
    /**
     * Set after the first exposure report and never reset, so a recycled holder bound to a
     * different query reports no new exposure.
     */
    private boolean reported = false;

    public SearchHistoryViewHolder(
        View itemView, SearchActionListener callback) {
        super(itemView);
        this.callback = callback;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        deleteIcon = itemView.findViewById(R.id.delete_ic);
        textView = (SSTextView) itemView.findViewById(R.id.search_history_text);
        deleteIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (null != callback && null != textView) {
                    reportDelete();
                    // The text passed on is read from the view, while reportDelete uses the stored
                    // query; the two match once bind has run with a non-empty item.
                    callback.onKeywordClick(textView.getText().toString());
                }
            }
        });

        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (null != callback && null != textView) {
                    reportClick();
                    callback.onSearch(textView.getText().toString(), "history");
                }
            }
        });
    }

    public void bind(String item, int position) {
        this.position = position;
        // An empty item still updates the position but keeps the previous query and text, and
        // reports nothing.
        if (TextUtils.isEmpty(item)) {
            return;
        }
        this.query = item;
        textView.setText(item);
        if (!reported) {
            reportExposure(position, item);
            reported = true;
        }
    }

    private void reportExposure(int position, String query) {
        StatEventParams.SearchWordShowEvent event = new StatEventParams.SearchWordShowEvent();
        event.mSearchSource = "search_history";
        event.mQuery = "";
        // Ranks are 1-based: adapter position 0 is reported as rank 1.
        event.mRank = position + 1;
        event.mSearchId = "0";
        event.mWordType = "normal";
        event.mWordContent = query;
        EventReporter.reportEvent(event);
    }

    private void reportClick() {
        StatEventParams.SearchWordClickEvent event = new StatEventParams.SearchWordClickEvent();
        event.mQuery = "";
        event.mSearchSource = "search_history";
        event.mRank = position + 1;
        event.mSearchId = "0";
        event.mWordContent = query;
        event.mWordType = "normal";
        EventReporter.reportEvent(event);
    }

    private void reportDelete() {
        StatEventParams.ClearSearchHistorySingleClickEvent event = new StatEventParams.ClearSearchHistorySingleClickEvent();
        event.mWordContent = query;
        EventReporter.reportEvent(event);
    }
}
