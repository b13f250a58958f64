/*
 * Builds the two row kinds of the indexable city list, each inflated from its own layout and bound
 * through a private holder: title rows show the index string the base adapter passes in, and
 * content rows show a city's listName.
 */
package com.ss.android.application.article.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.local.indexableview.IndexableAdapter;

public class CityIndexAdapter extends IndexableAdapter<City> {

    private LayoutInflater inflater;

    public CityIndexAdapter(Context context) {
        super();
        // The inflater comes from the construction context and is reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.city_title_item, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.city_content_item, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexCharacter) {
        TitleViewHolder h = (TitleViewHolder) holder;
        h.titleView.setText(indexCharacter);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, City entity) {
        ContentViewHolder h = (ContentViewHolder) holder;
        // Shows listName, which is the same field that City.getIndexTitle returns.
        h.contentView.setText(entity.listName);
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            // Both layouts must contain a TextView with the id butterknife.R.id.text. Without it
            // findViewById returns null, and the later setText throws.
            titleView = (TextView) view.findViewById(butterknife.R.id.text);
        }
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;

        public ContentViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(butterknife.R.id.text);
        }
    }
}
