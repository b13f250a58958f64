/*
 * Feeds a RecyclerView either search-history keywords or suggestion items, using one keyword list
 * as the row source for both modes. setKeywords fills that list directly, while setEntities stores
 * the suggestion items and then derives the keyword list from them, so the two lists line up by
 * position. The mode given to setViewType picks the holder type: 0 gives history rows with a
 * clear-history footer in the last position, and 1 gives suggestion rows. Every holder gets the
 * same SearchActionListener, and suggestion holders also get this adapter.
 */
package com.ss.android.application.app.search.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.search.holder.ClearHistoryViewHolder;
import com.ss.android.application.app.search.holder.SearchHistoryViewHolder;
import com.ss.android.application.app.search.holder.SuggestionViewHolder;
import com.ss.android.application.app.search.model.SearchEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Row source for every mode; null until the first setKeywords or setEntities call, and
     * getItemCount treats null as zero rows.
     */
    private List<String> keywords;
    private List<SearchEntity.SuggestionItem> entities;
    private SearchActionListener listener;
    /**
     * Mode read by getItemViewType: 0 for history, 1 for suggestions; starts at 0.
     */
    private int viewType;

    public SearchHistoryAdapter(SearchActionListener listener) {
        this.listener = listener;
    }

    /**
     * No extra row is added for the footer, so with 5 keywords in mode 0, positions 0 to 3 return
     * 0 and position 4 returns 2; in mode 1 every position returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        // history lists end with the footer item
        return this.viewType == 0 && position == getItemCount() - 1
                ? 2 : viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.search_history_item_holder, parent, false);
            holder = new SearchHistoryViewHolder(view, listener);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.search_history_footer, parent, false);
            holder = new ClearHistoryViewHolder(view, listener);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.search_sug_item_holder, parent, false);
            holder = new SuggestionViewHolder(view, listener, this);
        } else {
            // Any other type falls back to a plain history row.
            View view = inflater.inflate(R.layout.search_history_item_holder, parent, false);
            holder = new SearchHistoryViewHolder(view, listener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders match neither branch and get no data; suggestion rows read entities at
        // the same position, and setEntities keeps that list the same length as keywords.
        if (holder instanceof SearchHistoryViewHolder) {
            SearchHistoryViewHolder historyViewHolder = (SearchHistoryViewHolder) holder;
            historyViewHolder.bind(this.keywords.get(position), position);
        } else if (holder instanceof SuggestionViewHolder) {
            SuggestionViewHolder sugViewHolder = (SuggestionViewHolder) holder;
            sugViewHolder.bind(this.entities.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return this.keywords == null ? 0 : this.keywords.size();
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen, then
     * redraws every row.
     */
    public void setKeywords(List<String> keywords) {
        if (this.keywords == null) {
            this.keywords = new ArrayList<>();
        }
        this.keywords.clear();
        this.keywords.addAll(keywords);
        notifyDataSetChanged();
    }

    public void setEntities(List<SearchEntity.SuggestionItem> keywords) {
        if (this.entities == null) {
            this.entities = new ArrayList<>();
        }
        this.entities.clear();
        this.entities.addAll(keywords);
        // Going through setKeywords sets the row count and gives the one refresh for suggestions.
        setKeywords(extractKeywords(this.entities));
    }

    private List<String> extractKeywords(List<SearchEntity.SuggestionItem> entities) {
        List<String> result = new ArrayList<>();
        for (SearchEntity.SuggestionItem item : entities) {
            result.add(item.keyWord);
        }
        return result;
    }

    /**
     * Triggers no redraw; the next setKeywords or setEntities call applies it.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
