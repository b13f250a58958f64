/*
 * List row for one typeahead suggestion, with the matched span of the keyword drawn in the
 * highlight color. bind stores the item and position; a tap reports an associate-word click and
 * asks the listener to search the shown text with source "suggestion".
 */
package com.ss.android.application.app.search.holder;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.search.model.SearchEntity;
import com.ss.android.application.app.search.view.SearchActionListener;
import com.ss.android.application.app.search.view.SearchHistoryAdapter;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

public class SuggestionViewHolder extends RecyclerView.ViewHolder {
    private SSTextView textView;
    private SearchActionListener callback;
    private SearchHistoryAdapter adapter;

    private int position;
    private SearchEntity.SuggestionItem item;

    public SuggestionViewHolder(View itemView,
        SearchActionListener callback,
        SearchHistoryAdapter callbackAdapter) {
        super(itemView);
        this.callback = callback;
        this.adapter = callbackAdapter;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        textView = (SSTextView) itemView.findViewById(R.id.sug_text);
        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (null != callback && null != textView) {
                    reportClick();
                    callback.onSearch(textView.getText().toString(), "suggestion");
                }
            }
        });
    }

    public void bind(SearchEntity.SuggestionItem item, int position) {
        this.position = position;
        this.item = item;
        // The end argument is item.end + 1, so with start 0 and end 2 the call receives 0 and 3.
        ViewUtils.setTextWithColor(textView, item.keyWord, item.start, item.end + 1,
            ContextCompat.getColor(
                textView.getContext(),
                R.color.search_sug_highlight_color));
    }

    private void reportClick() {
        // Nothing is reported before the first bind, while item is still null.
        if (item == null) return;
        StatEventParams.AssociateWordClickEvent event = new StatEventParams.AssociateWordClickEvent();
        event.mRank = position + 1;
        // The raw query is the listener's current input, or empty when no listener is set.
        event.mRawQuery = callback == null ? "" : callback.getQuery();
        // The word count is the adapter's full item count at click time.
        event.mWordCnt = adapter.getItemCount();
        event.mWordContent = item.keyWord;
        EventReporter.reportEvent(event);
    }
}
